/*
 * Serves local video files over HTTP on the loopback interface, port 8888. The constructor submits
 * a ConnectionAcceptor to a cached thread pool. The acceptor polls a non-blocking server socket
 * and, for each accepted client, registers a RequestHandler in the shared handlers list and
 * submits it to the same pool. Each handler reads the request head, takes the start byte from the
 * Range header and the file path from the VideoInfo query parameter, then writes a 206 response
 * whose body is the file XOR-ed byte by byte. seekTo repositions the oldest registered handler's
 * file, and stop cancels every task.
 */
package com.dorrevio.itembank.downloader.ReadByStreamService;

import android.text.TextUtils;

import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.util.AppUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoStreamServer {

    /**
     * One mebibyte (1,048,576 bytes). Each RequestHandler allocates its own buffer of this size
     * and reuses it for the request, the header and each body chunk.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;
    private final ConnectionAcceptor acceptor = new ConnectionAcceptor(8888, 1024);
    /**
     * Holds every live RequestHandler in the order the connections were accepted. Handlers remove
     * themselves on cancel, and seekTo and stop lock the list while indexing or iterating.
     */
    private final List<CancellableTask> handlers = Collections.synchronizedList(new ArrayList<CancellableTask>());
    /**
     * A cached pool gives the acceptor and each connection their own thread, with no fixed limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Starts a new video stream server
     */
    public VideoStreamServer() {
        // Submitting here means the server is listening as soon as it is constructed; there is no
        // separate start call.
        executor.submit(acceptor);
    }

    /**
     * Stops the stream server
     */
    public void stop() {
        // The acceptor sees the flag on its next loop pass, then closes the server socket in its
        // finally block.
        acceptor.cancel();
        synchronized (handlers) {
            Iterator<CancellableTask> iterator = handlers.iterator();
            CancellableTask handler;
            while (iterator.hasNext()) {
                handler = iterator.next();
                // The entry is removed through the iterator before cancel runs.
                // RequestHandler.cancel also calls handlers.remove, and doing that first would
                // change the list under the live iterator and throw
                // ConcurrentModificationException. That later remove finds nothing, and the
                // reentrant lock keeps it from blocking.
                iterator.remove();
                handler.cancel();
            }
        }
        // shutdown does not interrupt running tasks; they end only when their loops see the
        // cancelled flag.
        executor.shutdown();
    }

    /**
     * Closes the supplied {@link Closeable}, printing any closing error.
     *
     * @param closeable the {@link Closeable} to close.
     */
    public void closeQuietly( Closeable closeable ) {
        try {
            // A null argument is ignored, so callers can pass channels that were never opened.
            if( closeable != null )
                closeable.close();
        } catch( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Obfuscates the video stream.
     *
     * @param buffer video stream
     * @param key    encoding key
     */
    private void xorBuffer(ByteBuffer buffer, int key) {
        // The loop covers the whole backing array, not just position to limit. After a short final
        // read the extra bytes are changed too, but they are never written, since writes stop at
        // limit.
        byte[] bytes = buffer.array();
        int limit = bytes.length;
        byte b;
        for (int i = 0; i < limit; i++) {
            b = bytes[i];
            // The compound assignment narrows the result back to byte, so only the low 8 bits of
            // key change each byte. Applying the same XOR twice restores the original data.
            b ^= key;
            bytes[i] = b;
        }
    }

    /**
     * Skip to a given position.
     *
     * @param position Movie position in bytes.
     */
    public void seekTo(int position) {
        try {
            synchronized (handlers) {
                // Only the first handler is repositioned, which is the oldest connection still
                // registered; with no connection the call does nothing.
                if (handlers.isEmpty()) return;
                // The cast holds because the acceptor adds only RequestHandler instances to the
                // list.
                RequestHandler handler = (RequestHandler)handlers.get(0);
                FileChannel fileChannel = handler.getFileChannel();
                // fileChannel stays null until streamFile opens the file. Once it is set, the body
                // loop's next read starts at the new offset, while the response header already
                // sent stays unchanged. If the channel is already closed, position throws an
                // IOException, which is caught below.
                if (fileChannel != null) fileChannel.position(position);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接受Socket连接的线程。
     *
     */
    private class ConnectionAcceptor extends CancellableTask {

        private final int port;
        private final int backlog;
        private ServerSocketChannel serverChannel;
        SocketChannel clientChannel;

        public ConnectionAcceptor( int port, int backlog ) {
            this.port = port;
            this.backlog = backlog;
        }

        @Override
        public void run() {
            try {
                serverChannel = ServerSocketChannel.open();
                // In non-blocking mode accept returns null when no client is waiting, so the loop
                // keeps polling and can check isCancelled without ever blocking.
                serverChannel.configureBlocking(false);
                // Binding to the loopback address makes the server reachable only from the same
                // device; the backlog of 1024 caps queued connections.
                serverChannel.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), backlog);
                while( !isCancelled() ) {
                    clientChannel = serverChannel.accept();
                    try {
                        if (clientChannel != null) {
                            // The client socket is non-blocking too, so reads may return 0 and
                            // writes may send only part of a buffer; the handler's loops retry in
                            // both cases.
                            clientChannel.configureBlocking(false);
                            final RequestHandler handler = new RequestHandler(handlers, clientChannel);
                            // Registering before submitting lets stop and seekTo see the handler
                            // from the moment it can start running.
                            handlers.add(handler);
                            executor.submit(handler);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch( IOException e ) {
                    e.printStackTrace();
            } finally {
                closeQuietly(serverChannel);
            }
        }
    }

    /**
     * 处理HTTP请求的线程，负责对接收到的Socket请求的处理。
     *
     */
    private class RequestHandler extends CancellableTask {

        private final List<CancellableTask> handlers;
        private final SocketChannel socket;
        private ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        FileChannel fileChannel = null;

        public RequestHandler( List<CancellableTask> handlers, SocketChannel socket ) {
            this.handlers = handlers;
            this.socket = socket;
        }


        /**
         * 获取从哪个字节开始，返回给上层应用。
         */
        private long parseRangeStart(String request){
            long rangeStart = 0;
            if(!TextUtils.isEmpty(request)){
                String[] lines = request.split("\r\n");
                for(String s : lines){
                    if(s.contains("Range")){
                        // Parses the text between the last '=' and the last '-' of the first line
                        // containing "Range". For "Range: bytes=1000-" or "Range: bytes=1000-2000"
                        // that gives 1000; with no such line the method returns 0.
                        return Long.valueOf(s.substring(s.lastIndexOf("=")+1,s.lastIndexOf("-")));
                    }
                }
            }
            return rangeStart;
        }

        /**
         * 获取URL中的查询字符串（从？开始）
         */
        private String extractQuery(String request){
            String queryString = "";
            if(!TextUtils.isEmpty(request)){
                // The result keeps the leading '?' and runs up to the space before "HTTP". For
                // example, "GET /?VideoInfo=%2Fx%2Fa.mp4 HTTP/1.1" gives
                // "?VideoInfo=%2Fx%2Fa.mp4", and run strips the '?'.
                int queryStart = request.indexOf("?");
                int queryEnd = request.indexOf(" HTTP");
                queryString = request.substring(queryStart,queryEnd);
            }
            return queryString;
        }

        /**
         * 读请求HTTP中的内容
         */
        private String readRequest() {
            StringBuilder request = new StringBuilder();
            // Reuse the same buffer.
            buffer.clear();
            int read;
            try {
                // On the non-blocking socket, read returns 0 while no data has arrived, so this
                // loop spins until bytes come, the peer closes (-1) or the task is cancelled. It
                // stops once the blank line ending the headers has been seen, and decodes bytes
                // with the platform default charset.
                while ((read = socket.read(buffer)) >= 0 && !isCancelled()) {
                    buffer.flip();
                    byte[] bytes = buffer.array();
                    request.append(new String(bytes, 0, read));
                    buffer.clear();
                    if (request.indexOf("\r\n\r\n") >= 0) break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A null result makes run skip straight to closing the socket.
                return null;
            }
            return request.toString();
        }

        public FileChannel getFileChannel() {
            return fileChannel;
        }

        @Override
        public void run(){
            final String request = readRequest();
            // Only non-empty GET requests are served; anything else just closes the connection.
            if(!TextUtils.isEmpty(request) && request.contains("GET") && !isCancelled()){
                final long rangeStart = parseRangeStart(request);
                String queryStrings = extractQuery(request);
                if(!TextUtils.isEmpty(queryStrings)){
                    // Dropping the first character removes the '?' kept by extractQuery.
                    queryStrings = queryStrings.substring(1,queryStrings.length());
                    String[] args = queryStrings.split("&");
                    for(String s : args){
                        if(s.startsWith("VideoInfo")){
                            String[] subarg = s.split("=");
                            // The argument must split into exactly two parts, so a value that
                            // itself contains '=' is skipped. Each matching VideoInfo argument is
                            // streamed in turn on this same connection.
                            if(subarg.length == 2){
                                try {
                                    // Decoding turns %2F escapes back into '/', which yields a
                                    // file system path.
                                    final String path = URLDecoder.decode(subarg[1],"utf-8");
                                    streamFile(path,rangeStart);
                                } catch (UnsupportedEncodingException e) {
                                    // Encoding not supported, ignore
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // The connection is closed after one response. cancel then removes this handler from
            // the shared list, so seekTo no longer targets it.
            closeQuietly(socket);
            cancel();
        }


         /**
         * Build response header (according to {@code HTTP/1.1} specification) and stream file to media player.
         *
         * @param path       Media file path, served only from the download folder.
         * @param rangeStart Start value of the {@code Content-Range} response header.
         */
        private void streamFile(final String path, long rangeStart) {


            try {
                File file = new File(path).getCanonicalFile();
                // Both sides are canonical, so ".." segments and symlinks are resolved before
                // comparing. The trailing separator rejects a sibling folder whose name merely
                // begins with the download folder's name, and it rejects the folder itself. A
                // rejected path returns without writing any response.
                if (!file.getPath().startsWith(new File(AppUtils.getDownloadDir(ItemBank.getContext())).getCanonicalPath() + File.separator)) return;
                // Kept in the field rather than a local so that seekTo can move the read position
                // from another thread while the file streams.
                fileChannel = new RandomAccessFile(file, "r").getChannel();
                final long fileSize = fileChannel.size();

                StringBuffer response = new StringBuffer();
                response.append("HTTP/1.1 206 Partial Content\r\n");                //HTTP/1.1 协议
                response.append("Content-Type: video/mp4\r\n");                     //请求的是视频文件
                response.append("Connection: Keep-Alive\r\n");                      //保持连接
                response.append("Accept-Ranges: bytes\r\n");                        //HTTP协议中的范围单位是字节（byte）
                // Example: fileSize 5000 and rangeStart 1000 give Content-Length 4000 and
                // "Content-Range: bytes 1000-4999/5000". Without a Range header rangeStart is 0,
                // and the whole file is announced.
                response.append("Content-Length: " + (fileSize - rangeStart) + "\r\n");
                response.append("Content-Range: bytes " + rangeStart + "-" + (fileSize - 1) + "/" + fileSize + "\r\n"); //"bytes 100-101023/9999"
                response.append("\r\n"); // Empty line to denote end of headers

                final String header = response.toString();

                //写Header
                buffer.clear();
                // The header is only a few hundred bytes, far below the 1 MiB buffer, so a single
                // put holds all of it.
                buffer.put(header.getBytes());
                buffer.flip();
                // A non-blocking write may send only part of the buffer, so it is repeated until
                // nothing remains.
                while( buffer.hasRemaining() && !isCancelled() ) {
                    socket.write(buffer);
                }

                //写body
                buffer.clear();
                // Reading starts at the requested offset so that the body matches the
                // Content-Range just sent.
                fileChannel.position(rangeStart);

                while(fileChannel.read(buffer) != -1 && !isCancelled()){
                    // flip marks the bytes just read as the range to send, so only xorBuffer's
                    // output up to limit reaches the socket.
                    buffer.flip();
                    //为了加密而做的异或操作
                    xorBuffer(buffer, 19920312);
                    while (buffer.hasRemaining() && !isCancelled()) {
                        socket.write(buffer);
                    }
                    // clear resets the buffer so the next read fills it from the start.
                    buffer.clear();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // The channel is closed on every path. On the early return for a rejected path
                // fileChannel is still null, and closeQuietly ignores it.
                closeQuietly(fileChannel);
            }

        }

        /**
         * Besides setting the flag, the handler removes itself from the shared list; stop has
         * already removed it through its iterator.
         */
        @Override
        public void cancel() {
            super.cancel();
            handlers.remove(this);
        }
    }
}
