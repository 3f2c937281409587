/*
 * Holds six tables of longs, seven_two through seven_seven, each with seven rows whose width
 * matches the number in its name.
 */
package cn.org.bjca.constants;

public class SecretConst {
	
	/**
	 * Every row in each table begins with 1; here the second entry counts from 1 to 7.
	 */
	public static long[][] seven_two = {{1,1},{1,2},{1,3},{1,4},{1,5},{1,6},{1,7}};
	public static long[][] seven_three = {{1,1,0},{1,0,1},{1,1,1},{1,2,3},{1,3,7},{1,4,13},{1,5,17}};
	public static long[][] seven_four = {{1,1,0,0},{1,0,1,0},{1,0,0,1},
		{1,1,1,1},{1,2,3,4},{1,3,7,11},{1,4,13,15}};
	public static long[][] seven_five = {{1,1,0,0,0},{1,0,1,0,0},{1,0,0,1,0},
		{1,0,0,0,1},{1,1,1,1,1},{1,2,3,4,5},{1,3,7,2,4}};
	public static long[][] seven_six = {{1,1,0,0,0,0},{1,0,1,0,0,0},{1,0,0,1,0,0},
		{1,0,0,0,1,0},{1,0,0,0,0,1},{1,1,1,1,1,1},{1,2,3,4,5,6}};
	public static long[][] seven_seven = {{1,1,0,0,0,0,0},{1,0,1,0,0,0,0},{1,0,0,1,0,0,0},
		{1,0,0,0,1,0,0},{1,0,0,0,0,1,0},{1,0,0,0,0,0,1},{1,1,1,1,1,1,1}};

}
