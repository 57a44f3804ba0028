/*
 * A caption plus an ordered list of child captions; addChildren appends one entry, duplicates
 * allowed, and getChildren hands back the live list itself.
 */
package com.galmefen.utils;

import java.util.ArrayList;
import java.util.List;

public class TreeBranches {

    private String Caption;
    private List<String> Children;

    public TreeBranches(String Caption) {
        this.Caption = Caption;
        Children = new ArrayList();
    }

    public void addChildren(String Caption) {
        Children.add(Caption);
    }

    public String getCaption() {
        return Caption;
    }

    public List<String> getChildren() {
        return Children;
    }

}
