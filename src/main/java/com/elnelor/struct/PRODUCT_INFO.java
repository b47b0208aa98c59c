/*
 * Holds one product's display and purchase state as public fields, with no behaviour of its own.
 */
package com.elnelor.struct;

public class PRODUCT_INFO {
    public String title;
    public String price;
    public String iconName;
    public int unlockMask;
    public boolean purchased;
}
