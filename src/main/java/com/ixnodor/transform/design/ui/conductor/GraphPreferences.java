/*
 * Holds diagram preference defaults: a table for per-activity style entries, and horizontal and
 * vertical layout spacing of 30 each. Only the two spacing values are exposed.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

public class GraphPreferences {

   class ActivityPreference{

       String activityName;
       /**
        * Each entry starts with a bold 11-point font in the platform's label font family.
        */
       Font activityTextFont=new Font(SwingUtils.getLabelFontName(), Font.BOLD, 11);
       Color backColor;
       Color foreColor;
       boolean enableShadow;
       boolean enableGradient;
   }


   public int getVerticalSpacing(){
       return layoutVerticalSpacing;
   }
   public int getHorizontalSpacing(){
      return layoutHorizontalSpacing;
   }
   Hashtable activityPreferences=new Hashtable();
   int layoutHorizontalSpacing=30;
   int layoutVerticalSpacing=30;
}
