package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * A {@link JSplashScreen} which does nothing.
 */
public class JSplashScreenNoOp implements JSplashScreen
{

  /**
   * Chosen where no splash should appear. Every method may be called at any time and in any order,
   * including after stop.
   */
  public void setSplashText(SplashScreenData data)
  {
    //Does nothing
  }

  public void setSplashText(String msg, Rectangle licRect, Font font, Color fontClr)
  {
    //Does nothing
  }

  @Override
  public void setStatusLocation(int statusX, int statusY)
  {
    //Does nothing
  }

  @Override
  public void setStatusText(String msg)
  {
    //Does nothing
  }

  @Override
  public void stop()
  {
    //Does nothing
  }

  @Override
  public void refresh()
  {
    //Does nothing
  }

  @Override
  public void fill(Rectangle rc, Color clr)
  {
    //Does nothing
  }
}
