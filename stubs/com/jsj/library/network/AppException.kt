// Stand-in for the maker's base library (com.jsj.library): the error that requests report.
package com.jsj.library.network

class AppException(val errCode: Int, val errorMsg: String, val error: Throwable? = null) : Exception(errorMsg)
