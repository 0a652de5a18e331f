/*
 * Checked exception carrying a numeric code and a message. getMessage and toString return MESSAGE,
 * so the no-argument constructor yields code 0 and an empty message rather than null.
 */
package com.seldevik.jhix.utils;

public class AppException extends Exception
{

    public int CODE = 0;
    public String MESSAGE = "";

    public AppException()
    {
    }
    public AppException(int Code, String Message)
    {
        super(Message);
        CODE = Code;
        MESSAGE = Message;
    }

    @Override
    public String toString()
    {
        return MESSAGE;
    }

    @Override
    public String getMessage()
    {
        return MESSAGE;
    }
    public int getCode()
    {
        return CODE;
    }

}
