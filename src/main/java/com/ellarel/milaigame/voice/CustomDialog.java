package com.ellarel.milaigame.voice;
// SKELETON
public class CustomDialog {}
