// Stand-in for the BLE library's error type (the library is served by no registry reachable here).
package com.clj.fastble.exception;

public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return "BleException{" + getMessage() + "}";
    }
}
