package com.dorrevio.itembank;

import com.dorrevio.itembank.activity.MainActivity;

import org.junit.Test;

/**
 * The README's start command: starts the stub server, launches the app from its launcher activity with
 * itembank.server pointing at the server, lets the splash run into MainActivity and prints what it shows.
 * Its name keeps it out of the test run.
 */
public class AppRun extends AppTest {

    @Test
    public void run() throws Exception {
        System.out.println("stub server: " + server.url() + " (data: stubs/server/seed.json)");
        MainActivity main = runIntoMain(launchSplash());
        waitFor(() -> describeMain(main).contains("\nrow: "));
        System.out.println(describeMain(main));
    }
}
