/*
 * Unchecked exception carrying no message or fields of its own.
 */
package com.alvavo.news.glasslavonije;

class UserTerminatedException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
