/*
 * Four integer totals for views, likes, posts and contacts, each 0 until set.
 */
package com.oblalor.speedgcn.model.json;

public class JMeScore {
    public int totalView;
    public int totalLike;
    public int totalPost;
    public int totalContact;
}
