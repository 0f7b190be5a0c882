/*
 * Holds hot-word filter tables for several channels as parallel static arrays, where name[i] is
 * the label shown and categoryIdString[i] is the id sent with it. In every table the two arrays
 * have the same length and index 0 pairs "全部" with "0". Each nested class also carries an instance
 * categoryId, so callers read it from an instance while the arrays are read statically.
 */
package org.velreren.android.video.adapter.phone;

public class HotwordAdapterConstant {

    public static class MovieHotWord {
    	/**
    	 * Arrays are public, static and not final, so any caller can replace or edit them for
    	 * every reader; entries pair by position, e.g. index 1 "华语" goes with "1".
    	 */
    	public static String[] name = {"全部", "华语", "美国", "韩国", "剧情", "伦理", "喜剧", "动作", "爱情", "惊悚", "粤语", "原声", "战争", "2011" };
        public static String[] categoryIdString = { "0", "1", "2", "4", "127", "288", "8", "11", "16", "128", "311", "296", "7", "-2011" };
        /**
         * Instance field with a fixed default; it is not tied to the arrays and differs per nested
         * class.
         */
        public int categoryId = 1;
    }

    public static class TvHotWord {
    	public static String[] name = {"全部", "内地", "香港", "韩国", "台湾", "言情", "宫廷", "偶像", "粤语", "古装", "武侠" };
        public static String[] categoryIdString = { "0", "15", "16", "17", "1117", "20", "139", "30", "315", "24", "23" };
        public int categoryId = 2;
    }
    
    public static class ComicHotWord {
    	public static String[] name = {"全部", "日本", "大陆", "真人", "1-5岁", "搞笑", "美国", "亲子", "竞技", "科幻", "5-13岁", "韩国" };
        public static String[] categoryIdString = { "0", "38", "37", "300", "304", "51", "39", "316", "49", "56", "305", "1106" };
        public int categoryId = 4;
    }
    
    public static class VarietyHotWord {
    	public static String[] name = {"全部", "港台", "内地", "搞笑", "非诚勿扰", "康熙来了", "美人心计", "环球影讯" };
        /**
         * Not every id is a plain number: the last four carry a letter prefix, so callers must not
         * parse these values as integers.
         */
        public static String[] categoryIdString = { "0", "152", "151", "157", "s50570", "s50242", "s50468", "s50413" };
        public int categoryId = 6;
    }
    
    public static class EntHotWord {
    	public static String[] name = {"全部", "八卦", "搞笑", "港台", "海外", "情感", "内地", "热点", "独家", "时尚", "日韩" };
        public static String[] categoryIdString = { "0", "175", "180", "185", "187", "177", "184", "170", "169", "178", "186" };
        public int categoryId = 7;
    }

    public static class MusicHotWord {
    	public static String[] name = {"全部", "英语", "流行", "轻音乐", "蓝调", "电子", "日韩", "朋克", "Disco", "金属" };
        public static String[] categoryIdString = { "0", "94", "222", "236", "228", "233", "218", "234", "231", "235" };
        public int categoryId = 5;
    }

    public static class TrailersHotWord {
    	public static String[] name = {"全部", "电影预告", "电视剧预告", "电影片花", "电视剧片花", "电影花絮", "电视剧花絮" };
        /**
         * Trailer ids here are six-digit strings, unlike the shorter ids of the other tables.
         */
        public static String[] categoryIdString = { "0", "100702", "100602", "100703", "100603", "100704", "100604" };
        public int categoryId = 10;
    }
    
}
