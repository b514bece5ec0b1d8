/*
 * Models a region tree: a success flag and a list of DataBean. Each DataBean has dm and mc strings
 * and a list of ChildBean, and each ChildBean holds AreaBean leaves. All fields are public and
 * start null, so readers must check each list before walking down. Every level implements
 * Serializable, so the whole tree can go through Java serialization provided the lists themselves
 * are serializable.
 */
package com.brivibex.caiyuntong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省城市区域  => 实体类Bean
 */
public class CityBean implements Serializable {

    public boolean success;
    public List<DataBean> data;

    @Override
    public String toString() {
        // Prints the nested levels through each List's toString, so one call renders the whole
        // tree.
        return "City{" +
                "success=" + success +
                ", data=" + data +
                '}';
    }

    public static class DataBean implements Serializable {
        /**
         * 县区
         */
        public String dm;
        public String mc;
        public List<ChildBean> child;

        @Override
        public String toString() {
            return "DataBean{" +
                    "dm='" + dm + '\'' +
                    ", mc='" + mc + '\'' +
                    ", child=" + child +
                    '}';
        }

        public static class ChildBean implements Serializable {
            /**
             * 镇
             */
            public String dm;
            public String mc;
            public List<AreaBean> child;

            @Override
            public String toString() {
                return "ChildBean{" +
                        "dm='" + dm + '\'' +
                        ", mc='" + mc + '\'' +
                        ", child=" + child +
                        '}';
            }

            public static class AreaBean implements Serializable {
                /**
                 * 村委
                 */
                public String dm;
                public String mc;

                @Override
                public String toString() {
                    return "ChildBean{" +
                            "dm='" + dm + '\'' +
                            ", mc='" + mc + '\'' +
                            '}';
                }
            }
        }
    }
}
