/*
 * Serializable holder for one micro-article category entry: a type id, a display name and an
 * article count, each with a plain getter and setter.
 */
package com.bellaro.axf.healthy.entity;

import java.io.Serializable;

/**
 * 微文章目录Entity
 *
 */
public class HlArticleListSmallItemEntity implements Serializable
{
    /**
     * 健康结果微文章类型ID
     */
    private String articleTypeId;

    /**
     * 微文章名称
     */
    private String hl_a_l_s_wenzi;

    /**
     * 文章数量
     */
    private Integer articleCount;

    public String getHl_a_l_s_wenzi()
    {
        return hl_a_l_s_wenzi;
    }

    public void setHl_a_l_s_wenzi(String hl_a_l_s_wenzi)
    {
        this.hl_a_l_s_wenzi = hl_a_l_s_wenzi;
    }

    public String getArticleTypeId()
    {
        return articleTypeId;
    }

    public void setArticleTypeId(String articleTypeId)
    {
        this.articleTypeId = articleTypeId;
    }

    /**
     * The count is a boxed Integer, so it is null rather than 0 until set, and unboxing a null
     * result into an int throws NullPointerException.
     */
    public Integer getArticleCount()
    {
        return articleCount;
    }

    public void setArticleCount(Integer articleCount)
    {
        this.articleCount = articleCount;
    }

}
