/*
 * Generic conversion whose failures surface as the checked TransformException, built from a
 * message, a cause or nothing.
 */
package com.quarelor.sdk.repositories.transformer;

/**
 * Transformer
 */
public interface Transformer<IN, OUT> {
    /**
     * このメソッドはthrowsし、例外処理をユーザに強制する
     *
     * @param input input
     * @return OUT
     */
    OUT transform(IN input) throws TransformException;

    /**
     * A single checked type lets implementations wrap IO and JSON errors alike.
     */
    class TransformException extends Exception {
        public TransformException() {
            super();
        }

        public TransformException(String message) {
            super(message);
        }

        public TransformException(Throwable cause) {
            super(cause);
        }
    }

}
