/*
 * Package-private constant interface for com.baidu.location: one service-name string, one
 * directory path under external storage and a set of int codes. Its fields are implicitly public
 * static final, so implementing classes can use them unqualified.
 */
package com.baidu.location;

import android.os.Environment;

interface an {
	public static final String l_2 = "baidu_location_service";
	public static final int byte_ = 2;
	public static final int case_ = 111;
	public static final int char_ = 208;
	public static final int c_3 = 14;
	public static final int d_2 = 202;
	public static final int else_ = 92;
	public static final int e = 24;
	public static final int f_2 = 204;
	/**
	 * goto_ and O share the value 1; every other int here is distinct, so those two cannot be told
	 * apart by value.
	 */
	public static final int goto_ = 1;
	public static final int g_2 = 0;
	public static final int h_2 = 42;
	public static final int i_2 = 52;
	public static final int I = 12000;
	/**
	 * Built once when the interface is initialised, from the external storage path at that moment;
	 * a later change of storage is not reflected.
	 */
	public static final String L = Environment
			.getExternalStorageDirectory().getPath() + "/baidu/tempdata";
	public static final int J = 22;
	public static final int j = 110;
	public static final int k = 31;
	public static final int K = 65;
	public static final int long_ = 43;
	public static final int b = 12;
	public static final int m_2 = 206;
	public static final int M = 207;
	public static final int n_2 = 3;
	public static final int N = 21;
	public static final int new_ = 203;
	public static final int o_2 = 101;
	public static final int O = 1;
	public static final int p_2 = 57;
	public static final int P = 61;
	public static final int q_2 = 28;
	public static final int Q = 64;
	public static final int r_2 = 23;
	public static final int R = 2048;
	public static final int s_2 = 27;
	public static final int S = 205;
	public static final int t_2 = 15;
	public static final int void_ = 26;
	/**
	 * Values 201 to 208 form one unbroken run across w, d_2, new_, f_2, S, m_2, M and char_.
	 */
	public static final int w = 201;
	public static final int try_ = 25;
	public static final int u_2 = 4;
	public static final int T = 11;
	public static final int v = 63;
	public static final int x_2 = 62;
	public static final int y_2 = 91;
	public static final int z_5 = 71;
	public static final int A = 41;
	public static final int C = 56;
	public static final int B = 81;
	public static final int G = 53;
	public static final int F = 51;
	public static final int E = 55;
	public static final int D = 54;
	public static final int H = 13;
}
