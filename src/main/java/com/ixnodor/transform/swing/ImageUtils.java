/*
 * Loads classpath images as cached ImageIcons and builds grayscale and two-layer merged variants
 * of them. getImage resolves a name relative to a class's package with resolveName, then getImage0
 * looks it up in a per-ClassLoader cache and calls loadImage only on a cache miss. loadMergeIcon
 * parses a "first+[layout]second" string, loads each part through getImage and can gray both parts
 * through createDisabledIcon. createDisabledImage does the grayscale conversion on the pixels
 * themselves. The static imagePool map is the only state the static methods share.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.icon.MergedIcon;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ImageUtils {



  /**
   * Resolves name with Class.getResource relative to obj's class, so obj must be non-null; returns
   * null when the resource is not found, otherwise whatever Toolkit.getImage returns for the URL.
   */
  public static Image getFrameImage(String name,Object obj){
    
      URL imageUrl=obj.getClass().getResource(name);
    
      if(imageUrl!=null){
          Image image=Toolkit.getDefaultToolkit().getImage(imageUrl);
          
           return image;
      }

        return null;
  }

  public static final ImageIcon getImage(String name) {
    // With no client given, names without a leading "/" are resolved against the package of
    // SwingUtils.
    return getImage(name, SwingUtils.class);
  }

  public static final ImageIcon getImage(String name, Object client) {
    return getImage(name, client.getClass());
  }


  /**
   * Only the exact, case-sensitive property value "true" turns this on; then getImage(String,
   * Class), and so every getImage overload and loadMergeIcon, returns null without touching the
   * classpath.
   */
  static final boolean consoleApp = String.valueOf(true).equals(System.
      getProperty("consoleapp"));

  public static final ImageIcon getImage(String name, Class clazz) {
    if (name == null || consoleApp)
      return null;
    return getImage0(name, clazz);
  }

  /**
   * Weak keys let a class loader's whole entry go away once the loader is no longer reachable; a
   * class without a loader maps under the null key, which WeakHashMap allows.
   */
  private static Map imagePool=new WeakHashMap(); // ClassLoader -> Map(image-path -> ImageIcon)
  private static final ImageIcon getImage0(String name, Class clazz) {
    name = resolveName(name, clazz);
    ClassLoader loader=clazz.getClassLoader(); // we will use it to resolve an image

    Map map=(Map)imagePool.get(loader);
    ImageIcon imageIcon=null;
    if(map==null){
      map=new HashMap();
      imagePool.put(loader,map);
    } else {
       imageIcon=(ImageIcon)map.get(name);
    }
    // A failed load stores null under the name, and a stored null reads back the same as a miss,
    // so a missing image is looked up again on every call.
    if(imageIcon==null) {
      imageIcon = loadImage(loader, name);
      map.put(name,imageIcon);
    }
    return imageIcon;
  }

  // loads an image with respect to class loader policy
  static ImageIcon loadImage(ClassLoader loader, String name) {
    URL url=null;
    ImageIcon ii=null;
    // Classes from the bootstrap loader report a null loader, so their images are looked up
    // through the system class loader instead.
    if(loader==null){ // no class loader: look it up through the system resources
      url= ClassLoader.getSystemResource(name);
    } else {
      url=loader.getResource(name);
    }
    if (url != null)  ii=new ImageIcon(url);

    return ii;
  }


  /**
   * Example: "icons/a.png" with class com.foo.Bar becomes "com/foo/icons/a.png", and
   * "/icons/a.png" becomes "icons/a.png"; a class in the default package leaves a relative name
   * unchanged, and array classes use their element type's package.
   */
  private static String resolveName(String name, Class clazz) {
    if (name == null) {
      return name;
    }
    if (!name.startsWith("/")) {
      Class c = clazz;
      while (c.isArray()) {
        c = c.getComponentType();
      }
      String baseName = c.getName();
      int index = baseName.lastIndexOf('.');
      if (index != -1) {
        name = baseName.substring(0, index).replace('.', '/')
            +"/" + name;
      }
    } else {
      name = name.substring(1);
    }
    return name;
  }

  public static Icon createDisabledIcon(ImageIcon icon) {
      if(icon==null){
          return null;
      }
      return new DelayedDisabledIcon(icon);
  }

  static ImageIcon createDisabledImageIcon(ImageIcon icon) {
      if(icon==null){
          return null;
      }
    return new ImageIcon(createDisabledImage(icon.getImage()));
  }

  /**
   * The image must already be loaded: getWidth(null) and getHeight(null) return -1 while the size
   * is unknown, and BufferedImage then rejects the size with IllegalArgumentException.
   */
  public static Image createDisabledImage(Image curImage) {
      if(curImage==null){
          return null;
      }
      int width=curImage.getWidth(null);
      int height=curImage.getHeight(null);

      BufferedImage buff_image=new BufferedImage(width,height,BufferedImage.TYPE_4BYTE_ABGR_PRE);

      Graphics2D g=buff_image.createGraphics();

      g.drawImage(curImage,0,0,width,height,null);

      // A null destination makes filter allocate a new gray image, so the source image is left
      // untouched.
      BufferedImageOp gray=new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY),null);
      BufferedImage result=gray.filter(buff_image,null);
      return result;
  }

  public ImageIcon createDisabledIcon(JComponent component, Icon icon){
      if(icon==null){
          return null;
      }
      BufferedImage img=new BufferedImage(icon.getIconWidth(),icon.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
      icon.paintIcon(component,img.getGraphics(),0,0);
      ImageFilter filter=new RGBGrayFilter();
      ImageProducer producer=new FilteredImageSource(img.getSource(),filter);

      Image resultImage=component.createImage(producer);
      return new ImageIcon(resultImage);
  }

  public static Icon loadMergeIcon(String iconStr, Object client) {
    return loadMergeIcon(iconStr,false,client);
  }

  /**
   * Example: "a.png+[top-right]b.png" loads a.png and b.png and passes layout code 2; without a
   * "+", a single icon is loaded, and null is returned when it is missing.
   */
  public static Icon loadMergeIcon(String iconStr, boolean isGray, Object client) {
    if(iconStr==null){
      return null;
    }
    int pos = iconStr.indexOf('+');
    if (pos != -1) {
      String img1String = StringUtils.leftStr(iconStr, "+");

      String img2String = StringUtils.rightStr(iconStr, "+");
      // layout codes passed to MergedIcon
      int layOut = 1;
      // Layout names are matched case-insensitively and map to codes 1 top-left, 2 top-right, 3
      // bottom-left, 4 bottom-right and 0 center; an unknown name or no bracket keeps 1.
      if (img2String.startsWith("[")) {
        String layOutString = StringUtils.midStr(img2String, "[", "]");
        layOutString = layOutString.toLowerCase();
        if (layOutString.equals("top-left")) {
          layOut = 1;
        }
        if (layOutString.equals("top-right")) {
          layOut = 2;
        }
        if (layOutString.equals("bottom-right")) {
          layOut = 4;
        }
        if (layOutString.equals("bottom-left")) {
          layOut = 3;
        }
        if (layOutString.equals("center")) {
          layOut = 0;
        }
        img2String = StringUtils.rightStr(img2String, "]");
      }
      Icon icon1 = ImageUtils.getImage(img1String, client);
      Icon icon2 = ImageUtils.getImage(img2String, client);
      // The casts hold because getImage returns ImageIcon; a part that failed to load stays null,
      // is passed to MergedIcon as null, and in the gray case createDisabledIcon returns null for
      // it.
      if(isGray){
        icon1 = ImageUtils.createDisabledIcon((ImageIcon) icon1);
        icon2 = ImageUtils.createDisabledIcon((ImageIcon) icon2);
      }
      return new MergedIcon(icon1, icon2, layOut);
    }

    Icon retValue = ImageUtils.getImage(iconStr, client);
    if(retValue==null){
      return null;
    }
    if(isGray){
      retValue= ImageUtils.createDisabledIcon((ImageIcon) retValue);
    }
    return retValue;
  }



}
