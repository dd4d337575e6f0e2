/*
 * Holds one feedback tag's text, fixed at construction; FeedBackRVAdapter shows it and returns it
 * when selected.
 */
package net.dorlazo.smartbike.bean;

/**
 * @Description 反馈标签
 */
public class FeedBackItemBean {

    private final String itemText;

    public FeedBackItemBean(String itemText) {
        this.itemText = itemText;
    }

    public String getItemText() {
        return itemText;
    }
}
