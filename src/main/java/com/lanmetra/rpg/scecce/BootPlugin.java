/*
 * Exposes one JS call, notifyReady, which dismisses the native overlay that MainActivity installs
 * and resolves when a call is given.
 */
package com.lanmetra.rpg.scecce;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Boot")
public class BootPlugin extends Plugin {
  @PluginMethod
  public void notifyReady(PluginCall call) {
    // 关闭原生遮罩
    OverlaySplashController.dismissNow();
    if (call != null) call.resolve();
  }
}
