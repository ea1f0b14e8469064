/*
 * Empty subclass that inherits all behaviour from UnityPlayerNativeActivity unchanged.
 */
package com.lorbebex.cttw;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
