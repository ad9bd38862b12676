/*
 * Wraps already serialized bytes for the clipboard under a single byte-array flavor.
 * getTransferData returns the stored array itself, not a copy.
 */
package com.norsavia.designboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard content holding a serialized selection as a byte array.
 */
class SerializedObjectTransferable implements Transferable {
    /**
     * The representation class is byte[], so a receiver asking for this flavor gets the array as
     * is.
     */
    private static final DataFlavor BYTES_FLAVOR = new DataFlavor(byte[].class, "Byte Array");
    private final byte[] data;

    /**
     * @param data the serialized bytes
     */
    SerializedObjectTransferable(byte[] data) {
        this.data = data;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {BYTES_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return BYTES_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any other flavor throws UnsupportedFlavorException, as the Transferable contract
        // requires.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return data;
    }
}
