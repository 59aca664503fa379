/*
 * Callback base whose three hooks do nothing until a subclass overrides them.
 */
package com.oblalor.speedgcn.model;

import java.io.File;

public class MyAction {

    public void onSuccess(){}
    public void onFail(){}
    public void onDownloadSuccess(int index, File file){}
}
