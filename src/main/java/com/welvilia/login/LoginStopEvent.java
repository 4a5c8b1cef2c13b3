/*
 * Empty class with no fields or methods; an instance carries nothing beyond its type.
 */
package com.welvilia.login;

public class LoginStopEvent
{
}
