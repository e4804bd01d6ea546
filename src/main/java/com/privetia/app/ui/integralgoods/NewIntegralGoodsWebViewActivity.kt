package com.privetia.app.ui.integralgoods

import com.privetia.app.ui.mine.InternalWebViewActivity

/** 积分商品 H5（新版） */
class NewIntegralGoodsWebViewActivity : InternalWebViewActivity()
