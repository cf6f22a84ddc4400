/*
 * Carries one int into a Runnable; run does nothing, so subclasses override it and read
 * getIntValue.
 */
package com.velvitor.hamanavi.Commons;

public class ExtendsRunnable implements Runnable {

    /**
     * @param int1
     */
    private int intValue;
    public ExtendsRunnable(int int1) {

        this.intValue = int1;
    }

    /**
     * getter
     * @return
     */
    public int getIntValue(){

        return intValue;
    }

    @Override
    public void run() {

    }
}
