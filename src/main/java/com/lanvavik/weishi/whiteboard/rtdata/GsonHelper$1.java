package com.lanvavik.weishi.whiteboard.rtdata;

class GsonHelper$1 {}
