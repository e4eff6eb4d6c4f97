/*
 * Unchecked error for JSON whose content fails a parser's own checks.
 */
package com.tg.chainstore.utils;

public class ParseJsonException extends IllegalArgumentException {

    public ParseJsonException(String s) {
        super(s);
    }
}
