/*
 * Holds a result code together with three lists: homepage banners, DirectoryThird items under
 * list, and DirectorySecond items under directory_2nd. Each list is stored and returned as the
 * same reference and is null until set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class HomePageResponse implements Serializable {
    private int resultCode;
    private List<HomepageBanner> banners;
    private List<DirectoryThird> list;
    /**
     * The underscore in directory_2nd is kept in its getter and setter names.
     */
    private List<DirectorySecond> directory_2nd;

    public List<HomepageBanner> getBanners() {
        return banners;
    }

    public List<DirectorySecond> getDirectory_2nd() {
        return directory_2nd;
    }

    public List<DirectoryThird> getList() {
        return list;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setBanners(List<HomepageBanner> banners) {
        this.banners = banners;
    }

    public void setDirectory_2nd(List<DirectorySecond> directory_2nd) {
        this.directory_2nd = directory_2nd;
    }

    public void setList(List<DirectoryThird> list) {
        this.list = list;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
