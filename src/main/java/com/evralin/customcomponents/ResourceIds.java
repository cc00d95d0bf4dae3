package com.evralin.customcomponents;

/**
 * Fixed copies of the app's resource IDs. Each value must equal the ID packaged for that resource.
 * If they drift, lookups return the wrong resource or throw Resources.NotFoundException.
 */
public final class ResourceIds {
	public static final class StringIds {
        public static final int app_name = 2131165230;
        public static final int lockscreen_access_pattern_cell_added = 2131165583;
        public static final int lockscreen_access_pattern_cleared = 2131165584;
        public static final int lockscreen_access_pattern_detected = 2131165585;
        public static final int lockscreen_access_pattern_start = 2131165586;
    }
    /**
     * Each attribute array is passed to obtainStyledAttributes, which returns values in array
     * order; the offset constants below index into that result. The IDs in each array must stay in
     * ascending order. Adding, removing or reordering an entry requires updating its offsets.
     */
    public static final class StyleableIds {
	 // -------------------LockPatternView属性----------------------
        public static final int[] LockPatternView = new int[] { 
            AttrIds.aspect, AttrIds.lineColor,
            AttrIds.btnNormalDrawable, AttrIds.btnSelectedDrawable, AttrIds.wrongStateDrawable,
            AttrIds.isNeedArrow, AttrIds.isAutoClear, AttrIds.inputFeedBackEnable};
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#aspect}
         * attribute's value can be found in the {@link #LockPatternView} array.
         */
        public static final int LockPatternView_aspect = 0;
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#lineColor}
         * attribute's value can be found in the {@link #LockPatternView} array.
         */
        public static final int LockPatternView_lineColor = 1;
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#btnNormalDrawable}
         * attribute's value can be found in the {@link #LockPatternView} array.
         */
        public static final int LockPatternView_btnNormalDrawable = 2;
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#btnSelectedDrawable}
         * attribute's value can be found in the {@link #LockPatternView} array.
         */
        public static final int LockPatternView_btnSelectedDrawable = 3;
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#wrongStateDrawable}
         * attribute's value can be found in the {@link #LockPatternView} array.
         */
        public static final int LockPatternView_wrongStateDrawable = 4;
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#isNeedArrow}
         * attribute's value can be found in the {@link #LockPatternView} array.
         */
        public static final int LockPatternView_isNeedArrow = 5;
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#isAutoClear}
         * attribute's value can be found in the {@link #LockPatternView} array.
         */
        public static final int LockPatternView_isAutoClear = 6;
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#inputFeedBackEnable}
         * attribute's value can be found in the {@link #LockPatternView} array.
         */
        public static final int LockPatternView_inputFeedBackEnable = 7;
        
     // -------------------PasswordEditor 属性----------------------
        public static final int[] PasswordEditor = new int[] { AttrIds.input_count,
            AttrIds.input_type, AttrIds.edit_field_square };
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#input_count}
         * attribute's value can be found in the {@link #PasswordEditor} array.
         */
        public static final int PasswordEditor_input_count = 0;
        /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#input_type}
         * attribute's value can be found in the {@link #PasswordEditor} array.
         */
        public static final int PasswordEditor_input_type = 1;
	 /**
         * <p>
         * This symbol is the offset where the {@link AttrIds#edit_field_square}
         * attribute's value can be found in the {@link #PasswordEditor} array.
         */
        public static final int PasswordEditor_edit_field_square = 2;
        
    // -------------------ImageViewPager 属性----------------------
        public static final int[] ImageViewPager = new int[] { AttrIds.flipIntervalN,
            AttrIds.pageMarginN, AttrIds.isNeedIndicatorN, AttrIds.isNeedDetectGestrueN,
            AttrIds.isCirculatedN, AttrIds.indicatorBarBgN, AttrIds.ratio};
        /**
        * styleable属性flipIntervalN的value，表示定时滚动切换的时间
        */
        public static final int ImageViewPager_flipIntervalN = 0;
        /**
        * styleable属性pageMarginN，是在整个广告控件中，每一广告条对应的界面的布局控件
        *的边距 
        */
       public static final int ImageViewPager_pageMarginN = 1;
       /**
        * styleable属性isNeedIndicatorN的value，如果设置为1，则显示指示灯
        */
       public static final int ImageViewPager_isNeedIndicatorN = 2;
       /**
        * styleable属性isNeedDetectGestrueN的value，表示是否检测手势
        */
       public static final int ImageViewPager_isNeedDetectGestrueN = 3;
       /**
        * styleable属性isCirculatedN的value，如果设置为1，则广告将循环播放
        */
       public static final int ImageViewPager_isCirculatedN = 4;
       /**
        * styleable属性indicatorBarBgN的value，表示指示灯栏的背景
        */
       public static final int ImageViewPager_indicatorBarBgN = 5;
       /**
        * styleable属性ratio的value，表示高度除以宽度的值
        * <p>
         * This symbol is the offset where the {@link AttrIds#ratio}
         * attribute's value can be found in the {@link #ImageViewPager} array.
         */
        public static final int ImageViewPager_ratio = 6;
    }
    /**
     * progress_hud must contain the views message, spinnerImageView and statusImageView, which
     * ProgressHud looks up through ViewIds.
     */
    public static final class LayoutIds {
    	 public static final int images_advertise_view = 2130968669;
        public static final int progress_hud = 2130968706;
    }
    
    /**
     * progress_hud_animation must be an animation-list, since ProgressHud casts the background to
     * AnimationDrawable. password_field_bg and pay_editor_bg are PasswordEditor's field and
     * default backgrounds.
     */
    public static final class DrawableIds {
        public static final int dot_normal = 2130837632;
        public static final int dot_selected = 2130837633;
        public static final int indicator_code_lock_drag_direction_green_up = 2130838526;
        public static final int indicator_code_lock_drag_direction_red_up = 2130838527;
        public static final int junprore1 = 2130838532;
        public static final int junprore2 = 2130838533;
        public static final int junprore3 = 2130838534;
        public static final int junprore4 = 2130838535;
        public static final int junprore5 = 2130838536;
        public static final int password_field_bg = 2130838580;
        public static final int pay_editor_bg = 2130838581;
        public static final int progress_hud_animation = 2130838601;
        public static final int progress_hud_bg = 2130838602;
        public static final int progress_hud_error = 2130838603;
        public static final int progress_hud_success = 2130838604;
        public static final int white_gesture_normal = 2130838774;
        public static final int white_gesture_selected = 2130838775;
    }
    
    /**
     * Side length, in pixels, of the square progress dialog window.
     */
    public static final class DimenIds {
        public static final int progress_hud_size = 2131230752;
    }
    /**
     * IDs of views inside the inflated layouts. ProgressHud casts spinnerImageView and
     * statusImageView to ImageView, and message to TextView.
     */
    public static final class ViewIds {
        public static final int linearLayout_indicator_bar = 2131624254;
        public static final int message = 2131624277;
        public static final int spinnerImageView = 2131624363;
        public static final int statusImageView = 2131624364;
        public static final int viewFlipper_images = 2131624253;
    }
    /**
     * Theme passed to every ProgressHud built by showHud.
     */
    public static final class StyleIds {
        public static final int ProgressHUD = 2131296434;
    }
    public static final class AnimIds {
        public static final int rotate_around = 2131034122;
    }
    /**
     * Attribute IDs referenced by the StyleableIds arrays. Changing a value here changes the array
     * contents, which must stay in ascending order.
     */
    public static final class AttrIds {
	// -------------------LockPatternView属性----------------------
        public static final int aspect = 2130772047;
        public static final int lineColor = 2130772048;
        public static final int btnNormalDrawable = 2130772049;
        public static final int btnSelectedDrawable = 2130772050;
        public static final int wrongStateDrawable = 2130772051;
        public static final int isNeedArrow = 2130772052;
        public static final int isAutoClear = 2130772053;
        public static final int inputFeedBackEnable = 2130772054;
        
    // -------------------PasswordEditor 属性----------------------
        public static final int input_count = 2130772061;
        /**
         * Holds an InputType flag set. PasswordEditor falls back to a numeric password when it is
         * absent.
         */
        public static final int input_type = 2130772062;
        /**
         * Defaults to true, which makes the editor's height equal to one field's width.
         */
        public static final int edit_field_square = 2130772063;
        
    // -------------------ImageViewPager 属性----------------------
    	/**
    	 * 滚动切换的时间
    	 */
        public static final int flipIntervalN = 2130772034;
        /**
    	 * 界面的布局控件的边距
    	 */
        public static final int pageMarginN = 2130772035;
        /**
    	 * 是否显示指示灯
    	 */
        public static final int isNeedIndicatorN = 2130772036;
        /**
    	 * 是否检测手势
    	 */
        public static final int isNeedDetectGestrueN = 2130772037;
        /**
    	 * 是否循环滚动
    	 */
        public static final int isCirculatedN = 2130772038;
        /**
    	 * 指示灯背景色
    	 */
        public static final int indicatorBarBgN = 2130772039;
        /**
    	 * 高度除以宽度
    	 */
        public static final int ratio = 2130772040;
        
    }
    
}
