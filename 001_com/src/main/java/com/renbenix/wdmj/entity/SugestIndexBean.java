/*
 * Holds one set of suggestion data: age, gender and a start and end show date, all as plain
 * strings, plus a list of suggestion entries. Each entry carries a chronic type, title, summary,
 * content and thumbnail string. Values are only stored and returned; nothing is parsed, checked or
 * compared here.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class SugestIndexBean {

    private String age;
    /**
     * Both show dates are free-form strings, and no ordering between start and end is enforced.
     */
    private String endShowdate;
    private String gender;
    private String startShowdate;
    /**
     * Starts null, not empty. getSugest returns this exact list, so a caller adding to or clearing
     * it changes the bean's own contents.
     */
    private List<SugestBean> sugest;

    public String getAge() {
        return age;
    }

    public String getEndShowdate() {
        return endShowdate;
    }

    public String getGender() {
        return gender;
    }

    public String getStartShowdate() {
        return startShowdate;
    }

    public List<SugestBean> getSugest() {
        return sugest;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setEndShowdate(String endShowdate) {
        this.endShowdate = endShowdate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setStartShowdate(String startShowdate) {
        this.startShowdate = startShowdate;
    }

    public void setSugest(List<SugestBean> sugest) {
        this.sugest = sugest;
    }

    /**
     * One entry of the list. Every field stays null until its setter runs, and no field depends on
     * another.
     */
    public static class SugestBean {

        private String chronicType;
        private String content;
        private String summary;
        private String thumbnail;
        private String title;

        public String getChronicType() {
            return chronicType;
        }

        public String getContent() {
            return content;
        }

        public String getSummary() {
            return summary;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getTitle() {
            return title;
        }

        public void setChronicType(String chronicType) {
            this.chronicType = chronicType;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
