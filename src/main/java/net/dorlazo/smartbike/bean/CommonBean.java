/*
 * Base of every server answer: Gson fills status and msg from the top level of the JSON, and each
 * subclass adds its own data field.
 */
package net.dorlazo.smartbike.bean;

import java.io.Serializable;

/**
 * @Description 服务器返回的公共字段: status ("1" 成功) 和 msg
 */

public class CommonBean implements Serializable {

    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
