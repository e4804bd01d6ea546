/*
 * Global settings that can be changed at run time. StandIn overwrites API_BASE_URL before api is
 * first built.
 */
package com.privetia.app.utils.config

// 设置：默认指向本机，运行与测试时指向 API 替身

/** 接口基地址 */
var API_BASE_URL = "http://localhost:8080/"

/** Countly 服务地址与 App Key */
var COUNTLY_SERVER_URL = "http://localhost:8080"
var COUNTLY_APP_KEY = "privetia-app"

/** 帮助中心地址，为空时打开规则页 */
var HELP_URL = ""
