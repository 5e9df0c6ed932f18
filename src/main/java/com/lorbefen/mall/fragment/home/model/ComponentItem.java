package com.lorbefen.mall.fragment.home.model;

import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

/**
 * FourItemNav data: {"value": [{"text", "imageUrl", "targetUrl"}, ...]}. Value is also the link
 * entry of the card, image and marquee components.
 */
public class ComponentItem extends JSONModel implements Serializable {
    private Value[] value;

    public Value[] getValue() {
        return value;
    }

    public static class Value implements Serializable {
        private String text;
        private String imageUrl;
        private String targetUrl;

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }
    }
}
