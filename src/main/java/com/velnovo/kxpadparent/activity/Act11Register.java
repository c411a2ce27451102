package com.velnovo.kxpadparent.activity;
import com.velnovo.xbase.BaseActivity;
// PLACEHOLDER
public class Act11Register extends BaseActivity {
}
