/*
 * Swing drop handler that accepts only file-list transfers and passes the dropped files to the
 * consumer given at construction.
 */
package com.obdavex.kedou.gui.component;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.TransferHandler;

/**
 * 接收拖入的文件，交给 consumer 处理
 */
public class FileTransferHandler extends TransferHandler {

    private final Consumer<List<File>> consumer;

    public FileTransferHandler(Consumer<List<File>> consumer) {
        this.consumer = consumer;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean importData(TransferSupport support) {
        // Returning false tells Swing the data was not taken.
        if (!canImport(support)) {
            return false;
        }
        try {
            // The cast matches javaFileListFlavor, whose transfer data is a java.util.List of
            // File.
            consumer.accept((List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
            return true;
        } catch (UnsupportedFlavorException | IOException e) {
            // A read failure declines the transfer instead of throwing, and the consumer is not
            // called.
            return false;
        }
    }
}
