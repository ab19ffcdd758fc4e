/*
 * Supplies JavaBeans design-time information for NdDefJavaClassProviderResource: a bean descriptor
 * naming a customizer class when one can be loaded, and an icon for each of the four standard icon
 * kinds.
 */
package COM.zenvenix.engines.rules.java;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

// Design time information for NdDefJavaClassProviderResource
public class    NdDefJavaClassProviderResourceBeanInfo extends SimpleBeanInfo
{
    public BeanDescriptor getBeanDescriptor()
    {
        Class customizerClass;
        try
        {
            customizerClass = Class.forName("COM.zenvenix.devtools.java.NdJavaClassProviderResourceWizard");
        }
        catch (ClassNotFoundException cnf)
        {
            // Without the wizard class on the classpath the descriptor gets a null customizer, so
            // the bean simply has none.
            customizerClass = null;
        }
        return new BeanDescriptor(NdDefJavaClassProviderResource.class, customizerClass);
    }

    public Image getIcon(final int kind)
    {
        Image    b = null;
        switch (kind)
        {
        case BeanInfo.ICON_COLOR_16x16:
            b = loadImage("JellyBeanIconColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            b = loadImage("JellyBeanIconColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            b = loadImage("JellyBeanIconMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            b = loadImage("JellyBeanIconMono32.gif");
            break;
        }
        // Any other kind, or an image loadImage cannot find, leaves b null.
        return b;
    }
}
