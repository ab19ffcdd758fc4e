/*
 * Holds the ordered items of an enumeration type in a rule base and converts user values into
 * those items. Items are appended one at a time by addItem, and resolveReferences then numbers
 * each by its position. convertValue accepts an item of this type, an integer index or an item
 * name, and reports a value it cannot match by returning an NdRuntimeException object rather than
 * throwing it. Name lookups are linear scans using exact, case-sensitive equals.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
 * An enumeration type in a rule base.
 *
 */
public final class NdEnumeration extends ValueType implements DescriptionFactory {
    public NdEnumeration(RuleCompilerBase ucx, FrameContext p, String name) throws NdModelException {
        super(ucx.getScope(), p, name);
    }
    
    String getKindName() {
        return "an enumeration";
    }
    
    
    /**
     * <b>Internal only</b>. Do not use.
     */
    public final NdExternalClass getExternalClass() {
        return null;
    }

    /**
     * addItem replaces this array with a copy one slot longer instead of growing it in place.
     */
    private EnumerationItem items[]= new EnumerationItem[0];
    
    /**
     * With two items, index is 2: slots 0 and 1 are copied into a three-slot array and the new
     * item goes into slot 2.
     */
    void addItem(EnumerationItem theItem) {
        int index= items.length;

        EnumerationItem newItems[]= new EnumerationItem[index+1];
        System.arraycopy(items, 0, newItems, 0, index);
        newItems[index]= theItem;

        items= newItems;
    }
    
    /**
     * Ordinals follow insertion order, so the first item added gets 0; an item added after this
     * pass gets no ordinal from it.
     */
    void resolveReferences() throws NdModelException {
        for(int i= 0; i < items.length; i++) {    
            items[i].setOrdinal(i);
        }
    }
    
    /**
     * Returns the first item whose name equals the given name, or null when none matches.
     */
    EnumerationItem findItem(String name) {
        EnumerationItem matchedItem= null;
        int count= items.length;

        for(int i= 0; i < count; i++) {
            if(items[i].getItemName().equals(name)) {
                matchedItem= items[i];
                break;
            }
        }
        
        return matchedItem;
    }
    
    EnumerationItem getItem(int n) {
        return items[n];
    }
    
    static String enumerationValueError(String badValue) {
        return NdStrings.getFormatted("EnumerationValueIsInvalid", badValue);
    }

    /**
     * <b>Internal only</b>. Do not use.
     *
     * @param userValue To be converted value to EnumerationItem object.
     * @return The converted result to EnumerationItem object.
     */
    public Object convertValue(Object userValue) {
        // A null value yields an error object as the result; nothing is thrown.
        if(userValue == null)
            return new NdRuntimeException(nullObjectMessage());
        
        NdType userType= getAgent().getValueType(userValue);
        
        if(userType == this) {
            return userValue;
        }
        else if(userType == getAgent().getIntegerTypeInternal()) {
            // The long is cast to int before indexing; an index outside the items, such as 5 with
            // three items or any negative value, is caught and returned as an error object.
            long index= ((Long)userValue).longValue();
            Object result;
            
            try {
                result= items[(int)index];
            }
            catch(ArrayIndexOutOfBoundsException ex) {
                result= new NdRuntimeException(NdStrings.getString("InvalidEnumerationIndex")+index);
            }
           
            return result;
        }
        else if(userType == getAgent().getStringTypeInternal()) {
            // lookupEnumerationItem returns -1 when no item name matches.
            int i= lookupEnumerationItem((String)userValue);
            
            if(i > -1) {
                return items[i];
            } else {
                return new NdRuntimeException(enumerationValueError((String)userValue));
            }
        }
        else {
            // Any other value type is handed to convertFromObject.
            return convertFromObject(userValue);
        }
    }
    
    /**
     * <b>Internal only</b>. Do not use.
     */
    public boolean isEnumerated() {
        return true;
    }
    
    /**
     * <b>Internal only</b>. Do not use.
     */
    public synchronized String[] getEnumerationItemNames(){
        String[] names= new String[items.length];
        
        for(int i= 0; i < items.length; i++) {
            names[i]= items[i].getItemName();
        }
        
        return names;
    }

    /**
     * <b>Internal only</b>. Do not use.
     */
    public synchronized int lookupEnumerationItem(String itemName) {
        for(int i= 0; i < items.length; i++) {
            if(items[i].getItemName().equals(itemName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * <b>Internal only</b> Do not use.
     */
    public synchronized EnumerationItem[] getEnumerationItems() {
        // Callers get a copy, so replacing its entries leaves this enumeration unchanged, whereas
        // getItemArray returns the internal array itself.
        EnumerationItem[] copy= new EnumerationItem[items.length];
        System.arraycopy(items, 0, copy, 0, items.length);

        return copy;
    }

    final EnumerationItem[] getItemArray() {
        return items;
    }


    /**
     * <b>Internal only</b>. Do not use.
     */
    public NdExternalTypeDescriptor getExternalTypeDescriptor() {
        return null;
    }

    /**
     * <b>Internal only</b>. Do not use.
     */
    public Entity createDescription(DescriptionBuilder builder) throws DescriptionException {
        return builder.buildEnumeration(this);
    }
}
