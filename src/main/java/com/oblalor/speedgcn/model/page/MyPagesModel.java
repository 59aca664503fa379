/*
 * Public-field holder pairing a total unread count, which may be null, with a MyPagesSQL value.
 */
package com.oblalor.speedgcn.model.page;

import com.oblalor.speedgcn.model.db.MyPagesSQL;

public class MyPagesModel {

    public Integer totalUnreadCount;

    public MyPagesSQL pagesSQL;

}
