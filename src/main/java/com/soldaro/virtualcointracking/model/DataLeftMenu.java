/*
 * Holds an array of texts, an array of int resources, a Class object, an optional Bundle and a
 * counter. The arrays are stored by reference, not copied, and only the constructor checks its
 * input.
 */
package com.soldaro.virtualcointracking.model;

import android.os.Bundle;

public class DataLeftMenu {

    private String[] texts;
    private int[] resources;
    private Class mMyclass;
    private Bundle mData;
    private int couter;


    /**
     * A counter of zero or below is stored as 0, so -3 gives 0 and 4 gives 4. setCouter does no
     * such check. mData stays null until setData is called.
     */
    public DataLeftMenu(String[] texts, int[]resources, int couter, Class myclass) {
        this.texts = texts;
        this.resources = resources;
        this.mMyclass = myclass;
        if (couter > 0) {
            this.couter = couter;
        }else {
            this.couter = 0;
        }
    }

    public int getCouter() {return couter;}
    public Bundle getData() {return mData;}
    public Class getMyclass() {return mMyclass;}
    public int[] getResources() {return resources;}
    public String[] getTexts() {return texts;}

    //set de counter
    public void setCouter(int couter) {this.couter = couter;}
    //set de bundle
    public void setData(Bundle data) {mData = data;}
    //set de clase
    public void setMyclass(Class myclass) {mMyclass = myclass;}
    //set recurso
    public void setResources(int[] resources) {this.resources = resources;}
    //set textos
    public void setTexts(String[] texts) {this.texts = texts;}




}
