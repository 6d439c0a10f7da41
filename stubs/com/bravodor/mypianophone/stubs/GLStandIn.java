// Stand-in for the GL device (there is no GL here): a GL10 that takes every call of the renderer,
// draws nothing and counts what a frame drew.
package com.bravodor.mypianophone.stubs;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class GLStandIn {
  public int drawCalls;
  public int texturesBound;

  public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
      new Class<?>[] { GL10.class }, (proxy, method, args) -> {
        if (method.getName().equals("glDrawArrays")) drawCalls++;
        if (method.getName().equals("glBindTexture")) texturesBound++;
        // Every call returns null, even glGetString, which real GL answers.
        return null;
      });
}
