/*
 * Serializable holder for one entry in a health-management article list. It stores an article id,
 * an image URL, an author Bitmap, and strings for author level, author, creation time, favourite
 * count, update time, comment count and description. Every accessor is a plain get or set with no
 * validation, so callers fill an instance field by field and read back exactly what they stored.
 */
package com.bellaro.axf.healthy.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 *  健康管理文章列表Entity
 *
 */
public class HlArticleListEntity implements Serializable
{

    /**
     * Kept as a String and null until set; nothing here checks its format or uniqueness.
     */
    private String articleId;
    /**
     * Stored separately from productImage, and the entity never loads or decodes one from the
     * other, so either can be set without the other.
     */
    private String imageUrl;
    /**
     * 作者级别
     */
    private String hl_a_l_i_tu;
    /**
     * 作者
     */
    private String hl_a_l_i_void;
    /**
     * 作者图
     */
    private Bitmap productImage;
    /**
     * 创建时间
     */
    private String hl_a_l_i_start;
    /**
     * 收藏数
     */
    private String hl_a_l_i_boss;
    /**
     * 更新时间
     */
    private String hl_a_l_i_date;
    /**
     * 评论数
     */
    private String hl_a_l_i_smallbeer;
    /**
     * 文章描述
     */
    private String hl_a_l_i_depict;

    public String getHl_a_l_i_tu() {
        return hl_a_l_i_tu;
    }

    public void setHl_a_l_i_tu(String hl_a_l_i_tu) {
        this.hl_a_l_i_tu = hl_a_l_i_tu;
    }

    public String getHl_a_l_i_void() {
        return hl_a_l_i_void;
    }

    public void setHl_a_l_i_void(String hl_a_l_i_void) {
        this.hl_a_l_i_void = hl_a_l_i_void;
    }

    /**
     * Returns the Bitmap exactly as stored, or null if none was set.
     */
    public Bitmap getProductImage() {
        return productImage;
    }

    public void setProductImage(Bitmap productImage) {
        this.productImage = productImage;
    }

    public String getHl_a_l_i_start()
    {
        return hl_a_l_i_start;
    }

    public void setHl_a_l_i_start(String hl_a_l_i_start)
    {
        this.hl_a_l_i_start = hl_a_l_i_start;
    }

    /**
     * The favourite and comment counts are Strings, so a caller that compares or adds them must
     * parse them first, and must handle null or non-numeric text.
     */
    public String getHl_a_l_i_boss()
    {
        return hl_a_l_i_boss;
    }

    public void setHl_a_l_i_boss(String hl_a_l_i_boss)
    {
        this.hl_a_l_i_boss = hl_a_l_i_boss;
    }

    public String getHl_a_l_i_date()
    {
        return hl_a_l_i_date;
    }

    public void setHl_a_l_i_date(String hl_a_l_i_date)
    {
        this.hl_a_l_i_date = hl_a_l_i_date;
    }

    public String getHl_a_l_i_smallbeer()
    {
        return hl_a_l_i_smallbeer;
    }

    public void setHl_a_l_i_smallbeer(String hl_a_l_i_smallbeer)
    {
        this.hl_a_l_i_smallbeer = hl_a_l_i_smallbeer;
    }

    public String getHl_a_l_i_depict()
    {
        return hl_a_l_i_depict;
    }

    public void setHl_a_l_i_depict(String hl_a_l_i_depict)
    {
        this.hl_a_l_i_depict = hl_a_l_i_depict;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
