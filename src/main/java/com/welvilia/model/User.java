/*
 * A simple name-and-number holder with an optional image resource id; the constructor leaves
 * mImageRes at 0 until setImageRes is called.
 */
package com.welvilia.model;

public class User {

    private String mName;
    private String mNumber;
    private int mImageRes;

    public User(String name, String number) {
        super();
        mName = name;
        mNumber = number;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public int getImageRes() {
        return mImageRes;
    }

    public void setImageRes(int imageRes) {
        this.mImageRes = imageRes;
    }
}
