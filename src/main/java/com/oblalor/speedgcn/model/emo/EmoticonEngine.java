/*
 * Maps emoticon entries, each written as a text code, a comma and a drawable name, to drawable
 * resources, and turns codes in text into inline images. emoInit must run before any method that
 * reads emoArray or smilyRegexMap, since only it fills them from the emoticon_file_name array.
 * addSmileySpans scans a message for every code as a regex and covers matches with ImageSpans.
 * setEmoInEditText inserts one code at the cursor with its image already attached. Images are
 * scaled to the emoticon_size dimension.
 */
package com.oblalor.speedgcn.model.emo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;

import com.oblalor.speedgcn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonEngine {
    /**
     * After emoInit this holds one element per emoArray entry, so its size matches
     * emoArray.length, which the emoticon grid adapter relies on.
     */
    public List<Map<String, Integer>> emoList;
    /**
     * Keys are whole emoArray entries and values are the resolved drawable ids; addSmileySpans
     * uses the part of each key before the comma as its pattern.
     */
    public HashMap<String, Integer> smilyRegexMap;
    public Context context;
    public String[] emoArray;


    public EmoticonEngine(Context context) {
        emoList = new ArrayList<Map<String, Integer>>();
        smilyRegexMap = new HashMap<String, Integer>();
        this.context = context;
    }

    public void emoInit() {
        // Clear All
        if (smilyRegexMap != null) {
            smilyRegexMap = null;
        }

        if (emoList != null) {
            emoList.removeAll(emoList);
            emoList = null;
        }

        emoList = new ArrayList<Map<String, Integer>>();
        emoArray = context.getResources().getStringArray(R.array.emoticon_file_name);
        smilyRegexMap = new HashMap<String, Integer>();
        for (int i = 0; i < emoArray.length; i++) {
            // Duplicate entries collapse to one key in the map, but each still adds an element to
            // emoList.
            smilyRegexMap.put(emoArray[i], getResId(getPartOfString(emoArray[i])));
            emoList.add(smilyRegexMap);
        }
    }

    /**
     * Resolves a drawable by name, e.g. "smile" becomes "drawable/smile"; getIdentifier returns 0
     * when no such drawable exists.
     */
    public int getResId(String pathImg) {
        String uri = "drawable/" + pathImg;
        return context.getResources().getIdentifier(uri, null, context.getPackageName());
    }

    public Drawable getDrawable(int imageResource) {
        return context.getResources().getDrawable(imageResource);
    }

    /**
     * Returns the text after the first comma, e.g. "a,b" gives "b"; with no comma, indexOf is -1,
     * so the whole string comes back.
     */
    public String getPartOfString(String myString) {
        int start = myString.indexOf(",");
        return myString.substring(start + 1);
    }

    /**
     * Returns the text before the first comma, e.g. "a,b" gives "a"; a string without a comma
     * comes back whole.
     */
    public String getEmoStr(String myString) {
        String[] arraySpilt = myString.split(",");
        return arraySpilt[0];
    }

    /**
     * Each code is compiled as a case-insensitive regular expression, so regex metacharacters in a
     * code act as pattern syntax rather than literal text. Matches already covered by an ImageSpan
     * are left alone, so where codes overlap, the first map entry to claim a range keeps it. The
     * map is a HashMap, so that order follows HashMap iteration order.
     */
    public CharSequence addSmileySpans(Context context, CharSequence your_recieved_message) {
        if (your_recieved_message == null) {
            your_recieved_message = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(your_recieved_message);
        Iterator it = smilyRegexMap.entrySet().iterator();

        // Get Screen Resolution
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int emoTotalSize = 0;
        float emoticonSize = context.getResources().getDimension(R.dimen.emoticon_size);

        while (it.hasNext()) {
            Map.Entry<String, Integer> pairs = (Map.Entry<String, Integer>) it.next();
            Pattern pattern = Pattern.compile(getEmoStr(pairs.getKey()), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(your_recieved_message);

            while (matcher.find()) {
                // Counts matches across all codes; on reaching 50, the method returns the
                // unchanged input and drops every span built so far.
                if (emoTotalSize >= 50)
                    return your_recieved_message;
                emoTotalSize++;
                // The bitmap is decoded for every match, even when an existing span means it will
                // not be used.
                Bitmap smiley = BitmapFactory.decodeResource(context.getResources(), pairs.getValue());

                Object[] spans = builder.getSpans(matcher.start(), matcher.end(), ImageSpan.class);

                /**
                 * if the span is already assigned at that range don't
                 * change it
                 */
                if (spans == null || spans.length == 0) {

                    /** Bitmap big smiley image */
                    Bitmap bigImg;
                    /** Bitmap middle smiley */
                    Bitmap middleImg;
                    /** Bitmap small smiley image */
                    Bitmap smallImg;
                    /*
                     * Choose the smiley image according to the
					 * resolution
					 */
                    if (width > 320 && height > 480) {
                        // Every branch scales to the same emoticon_size square, so the span has
                        // the same size whatever the display dimensions.
                        if (width > 480 && height > 640) {
                            bigImg = Bitmap.createScaledBitmap(smiley, (int) (emoticonSize), (int) (emoticonSize), true);
                            builder.setSpan(new ImageSpan(context, bigImg), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            middleImg = Bitmap.createScaledBitmap(smiley, (int) (emoticonSize), (int) (emoticonSize), true);
                            builder.setSpan(new ImageSpan(context, middleImg), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        smallImg = Bitmap.createScaledBitmap(smiley, (int) (emoticonSize), (int) (emoticonSize), true);
                        builder.setSpan(new ImageSpan(context, smallImg), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                }
            }
        }
        return builder;
    }

    /**
     * pathImg is the emoticon code. The first emoArray entry that starts with it supplies the
     * drawable name; if none does, the code itself is tried as a drawable name. A code that is a
     * prefix of an earlier entry's code therefore resolves to that earlier entry.
     */
    public void setEmoInEditText(EditText editText, String pathImg) {
        String uri = "drawable/" + pathImg;

        for (int i = 0; i < emoArray.length; i++) {
            if (emoArray[i].startsWith(pathImg)) {
                uri = "drawable/" + getPartOfString(emoArray[i]);
                System.out.println("uri = " + uri);
                break;
            }
        }

        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), imageResource);
        ImageSpan imageSpan;
        Bitmap bigImg;
        Bitmap middleImg;
        Bitmap smallImg;

        // Get Screen Resolution
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Scale Image Base on Real Dimen
        float emoticonSize = context.getResources().getDimension(R.dimen.emoticon_size);
        bigImg = Bitmap.createScaledBitmap(icon, (int) (emoticonSize), (int) (emoticonSize), true);
        middleImg = Bitmap.createScaledBitmap(icon, (int) (emoticonSize), (int) (emoticonSize), true);
        smallImg = Bitmap.createScaledBitmap(icon, (int) (emoticonSize), (int) (emoticonSize), true);
		   /*
		   	 * Choose the smiley image according to the
			 * resolution
			 */
        if (width > 320 && height > 480) {
            if (width > 480 && height > 640) {
                imageSpan = new ImageSpan(context, bigImg);
            } else {
                imageSpan = new ImageSpan(context, middleImg);
            }
        } else {
            imageSpan = new ImageSpan(context, smallImg);
        }

        // Rebuilds the whole text: the selection is replaced by the code, an ImageSpan covers it,
        // and the cursor goes after it. Example: text "hi" with the cursor at 2 and a 2-character
        // code gives a 4-character text, a span over 2 to 4, and the cursor at 4.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(editText.getText());
        int selStart = editText.getSelectionStart();
        builder.replace(editText.getSelectionStart(), editText.getSelectionEnd(), pathImg);
        builder.setSpan(imageSpan, selStart, selStart + pathImg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(builder);
        editText.setSelection(selStart + pathImg.length());
    }


    /**
     * Does the same as setEmoInEditText step for step: the same lookup, scaling and insertion at
     * the selection.
     */
    public void setEmoInPostEditText(EditText editText, String pathImg) {
        String uri = "drawable/" + pathImg;

        for (int i = 0; i < emoArray.length; i++) {
            if (emoArray[i].startsWith(pathImg)) {
                uri = "drawable/" + getPartOfString(emoArray[i]);
                System.out.println("uri = " + uri);
                break;
            }
        }

        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), imageResource);
        ImageSpan imageSpan;
        Bitmap bigImg;
        Bitmap middleImg;
        Bitmap smallImg;

        // Get Screen Resolution
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Scale Image Base on Real Dimen
        float emoticonSize = context.getResources().getDimension(R.dimen.emoticon_size);
        bigImg = Bitmap.createScaledBitmap(icon, (int) (emoticonSize), (int) (emoticonSize), true);
        middleImg = Bitmap.createScaledBitmap(icon, (int) (emoticonSize), (int) (emoticonSize), true);
        smallImg = Bitmap.createScaledBitmap(icon, (int) (emoticonSize), (int) (emoticonSize), true);
		   /*
		   	 * Choose the smiley image according to the
			 * resolution
			 */
        if (width > 320 && height > 480) {
            if (width > 480 && height > 640) {
                imageSpan = new ImageSpan(context, bigImg);
            } else {
                imageSpan = new ImageSpan(context, middleImg);
            }
        } else {
            imageSpan = new ImageSpan(context, smallImg);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(editText.getText());
        int selStart = editText.getSelectionStart();
        builder.replace(editText.getSelectionStart(), editText.getSelectionEnd(), pathImg);
        builder.setSpan(imageSpan, selStart, selStart + pathImg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(builder);
        editText.setSelection(selStart + pathImg.length());
    }


}
