/*
 * Holds integer resource IDs for views, a layout, a string and three attributes, grouped in nested
 * classes by kind. The Styleable array lists the LetterListView attribute IDs, and each
 * LetterListView_ constant gives its attribute's slot in that array.
 */
package com.evralin.pulltorefreshex;

public final class Resources {

	public static final class Ids {
		public static final int listview_container = 2131624256;
		public static final int listview_letter = 2131624255;
		public static final int selected_letter_view = 2131624257;
	}
	
	public static final class Layouts {
		public static final int letter_list_view = 2130968670;
	}
	
	public static final class Strings {
		public static final int app_name = 2131165230;
	}
	
	public static final class Attrs {
		public static final int content_divider = 2130772042;
		public static final int content_selector = 2130772043;
		public static final int divider_height = 2130772041;
	}
	
	public static final class Styleable {
		public static final int LetterListView_content_divider = 1;
		public static final int LetterListView_content_selector = 2;
		public static final int LetterListView_divider_height = 0;
		
		/**
		 * Order must match the index constants above: divider_height at 0, content_divider at 1,
		 * content_selector at 2.
		 */
		public static final int[] LetterListView = { Attrs.divider_height, Attrs.content_divider, Attrs.content_selector };
	}
	
}
