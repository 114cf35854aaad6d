// Stand-in for the reader plugin's component bridge: the reader is a plugin that the plugin host (RePlugin, itself a
// stand-in here) would load and register at /reader/bridge, and it can't be had. Opening a book says so on screen.
package com.torbedor.app.reader.bridge;

import com.torbedor.app.reader.bridge.api.IReadComponentBridge;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;

public final class ReaderPluginStandIn implements IReadComponentBridge {
    public static final ReaderPluginStandIn INSTANCE = new ReaderPluginStandIn();

    private ReaderPluginStandIn() {
    }

    @Override
    public void openBook(int bookId) {
        LOG.I("reader", "openBook " + bookId + ": the reader plugin is not installed");
        ToastUtil.centerShow("阅读器插件未安装，无法打开书籍 " + bookId);
    }
}
