/*
 * String constants; server errors are compared against INVALID_AUTH_KEY.
 */
package com.lantetro.school;

public class Constants
{
    static final String CONST_FINISHED = "FINISHED";
    static final String INVALID_AUTH_KEY = "Invalid Authentication Key";
}
