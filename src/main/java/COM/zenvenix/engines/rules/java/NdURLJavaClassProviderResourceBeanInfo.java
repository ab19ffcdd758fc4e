/*
 * Describes the URL-backed provider resource to JavaBeans tools: its bean class, an optional
 * customizer and its icons.
 */
package COM.zenvenix.engines.rules.java;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;

public class               NdURLJavaClassProviderResourceBeanInfo
   extends                 java.beans.SimpleBeanInfo
{
   /**
    * Filled on the first getBeanDescriptor call and reused after that.
    */
   static Class                  urlProviderClass = null;

   public BeanDescriptor getBeanDescriptor()
   {
      Class                  wizardClass;

      // Looked up on each call; if the wizard class is absent, the descriptor carries no
      // customizer.
      try {
         wizardClass = Class.forName("COM.zenvenix.devtools.java.NdJavaClassProviderResourceWizard");
      } catch (ClassNotFoundException e) {
         wizardClass = null;
      }

      return new java.beans.BeanDescriptor(urlProviderClass != null ? urlProviderClass
         : (urlProviderClass = classForName("COM.zenvenix.engines.rules.java.NdURLJavaClassProviderResource")),
         wizardClass
      );
   }



   public Image getIcon(int iconType)
   {
      Image          image = null;
      switch (iconType)
      {
         // Only the four standard icon kinds yield an image, loaded relative to this class; any
         // other kind returns null.
         case BeanInfo.ICON_COLOR_16x16:
            image = loadImage("JellyBeanIconColor16.gif");
            break;
         case BeanInfo.ICON_COLOR_32x32:
            image = loadImage("JellyBeanIconColor32.gif");
            break;
         case BeanInfo.ICON_MONO_16x16:
            image = loadImage("JellyBeanIconMono16.gif");
            break;
         case BeanInfo.ICON_MONO_32x32:
            image = loadImage("JellyBeanIconMono32.gif");
            break;
         default:
         break;
      }
      return image;
   }

   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         // Turns the checked lookup failure into a NoClassDefFoundError, so the call can sit
         // inside the descriptor expression.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
