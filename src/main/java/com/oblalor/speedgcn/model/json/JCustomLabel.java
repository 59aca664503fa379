/*
 * Label style holder. The `FontType` enum maps Normal, Bold and Italic to 1, 2 and 3, while
 * `fontType` itself is a plain int.
 */
package com.oblalor.speedgcn.model.json;

public class JCustomLabel {

	public String label;
	public int fontType;
	public int fontSize;
	public String fontColor;
	
	public enum FontType {
		Normal(1), Bold(2), Italic(3);

		public final int value;

		private FontType(int value) {
			this.value = value;
		}
	}

}
