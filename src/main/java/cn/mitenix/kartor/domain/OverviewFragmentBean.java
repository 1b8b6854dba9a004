/*
 * Carries four double values and four int counts with plain accessors only. Nothing here parses,
 * computes or validates them, so each field reads zero until its setter is called.
 */
package cn.mitenix.kartor.domain;

import java.io.Serializable;

public class OverviewFragmentBean implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized instances be read back as long as the fields stay
	 * compatible; changing it makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 8225126675152666295L;

	private double mil;// m int 4
	private double tfuel;// m
	private double afuel;// s int 2
	private double aspeed;// l int 4
	private int run;// l
	private int turn;// l
	private int acc;// l s=0;int 2
	private int dec;// l

	public double getMil() {
		return mil;
	}

	public void setMil(double mil) {
		this.mil = mil;
	}

	public double getTfuel() {
		return tfuel;
	}

	public void setTfuel(double tfuel) {
		this.tfuel = tfuel;
	}

	public double getAfuel() {
		return afuel;
	}

	public void setAfuel(double afuel) {
		this.afuel = afuel;
	}

	public double getAspeed() {
		return aspeed;
	}

	public void setAspeed(double aspeed) {
		this.aspeed = aspeed;
	}

	public int getRun() {
		return run;
	}

	public void setRun(int run) {
		this.run = run;
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public int getAcc() {
		return acc;
	}

	public void setAcc(int acc) {
		this.acc = acc;
	}

	public int getDec() {
		return dec;
	}

	public void setDec(int dec) {
		this.dec = dec;
	}

}
