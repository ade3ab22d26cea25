package com.ellarel.image;
// SKELETON
public class CropImageActivity extends android.app.Activity {}
