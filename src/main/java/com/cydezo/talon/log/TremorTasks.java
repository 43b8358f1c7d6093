/*
 * Ordered list of titled task descriptions with a single cursor. add builds the list, getTitle and
 * getDescription read the item at the cursor, and advance moves the cursor forward.
 */
package com.cydezo.talon.log;

import java.util.ArrayList;

public class TremorTasks {
    public TremorTasks() {
        tasks_ = new ArrayList<TremorTaskItem>();
        taskIndex_ = 0;
    }
    
    public void add(String title, String description) {
        tasks_.add(new TremorTaskItem(title, description));
    }
    
    public int size() {
        return tasks_.size();
    }
    
    /**
     * Increments even past the end and returns false once the cursor reaches size; after that,
     * both getters throw IndexOutOfBoundsException.
     */
    public boolean advance() {
        ++taskIndex_;
        if (taskIndex_ >= tasks_.size()) { return false; }
        return true;
    }
    
    public String getTitle() {
        TremorTaskItem task = tasks_.get(taskIndex_);
        return task.getTitle();
    }
    
    public String getDescription() {
        TremorTaskItem task = tasks_.get(taskIndex_);
        return task.getDescription();
    }
    
    private final ArrayList<TremorTaskItem> tasks_;
    private int taskIndex_;

    private class TremorTaskItem {

        public TremorTaskItem(String title, String description) {
            title_ = title;
            description_ = description;
        }
    
        public String getTitle() { return title_; }
        public String getDescription() { return description_; }

        private final String title_;
        private final String description_;
    }
}
