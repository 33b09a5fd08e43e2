package com.lanvavik.weishi.student;

public final class R {}
