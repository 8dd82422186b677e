package com.github.bririlix.commonadapter;

/**
 * 加载更多的View接口
 */
public interface LoadMoreView {

    /**
     * 加载状态
     * IDLE空闲状态
     * LOADING加载数据的状态
     * ERROR加载错误的状态
     */
    enum LoadState {
        /**
         * The starting state, so getLoadState returns IDLE before the first setLoadState call.
         */
        IDLE,
        LOADING,
        ERROR
    }

    /**
     * 获取当前的加载状态
     *
     * @return 当前加载状态
     */
    LoadState getLoadState();

    /**
     * 设置加载状态
     *
     * @param state 加载状态
     */
    void setLoadState(LoadState state);


}
