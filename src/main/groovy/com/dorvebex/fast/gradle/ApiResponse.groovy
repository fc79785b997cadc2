/*
 * Answer of the account API: error 0 means success, message explains a failure and data is the
 * account data embedded by the codegen tasks. Public fields, so AuthTask (Java) reads them directly,
 * and getters, so JsonBuilder writes them.
 */
package com.dorvebex.fast.gradle

class ApiResponse {
    public int error
    public String message
    public Object data

    int getError() { error }

    String getMessage() { message }

    Object getData() { data }
}
