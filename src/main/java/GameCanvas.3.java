import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements GameCallback {

	private static byte[] collisionTable = new byte[] {
		0, 2, 0, 3,
		1, 0, 0, 0,
		3, 0, 0, 1,
		2, 0, 0, 0,
		3, 0, 1, 2,
		0, 2, 3, 2,
		1, 0, 2, 1,
		0, 0, 0, 0,
		2, 1, 0, 0,
		0, 3, 0, 0
	};
	
	private static byte[] altStepTable = new byte[] {
		3, 3, 1, 3,
		2, 0, 2, 3,
		1, 2, 2, 2,
		1, 2, 1, 2,
		3, 2, 3, 3,
		1, 1, 1, 0,
		2, 1, 1, 3,
		2, 0, 3, 2,
		1, 3, 2, 2,
		1, 2, 2, 2
	};
	
	private static byte[][] animationFrames = new byte[][] {
		new byte[] {0, 0},
		new byte[] {4, 3},
		new byte[] {6, 5},
		new byte[] {8, 7},
		new byte[] {10, 9},
		new byte[] {14, 13},
		new byte[] {16, 15},
		new byte[] {44, 31},
		new byte[] {32, 43},
		new byte[] {48, 35},
		new byte[] {36, 47},
		new byte[] {14, 14, 14},
		new byte[] {13, 13, 13},
		new byte[] {16, 10, 16, 10},
		new byte[] {9, 15, 9, 15}
	};

	private static final int[] pitchTable = new int[] {
		50, 54, 57, 50, 57
	};
	
	// Images
	private Image[] backgroundImages;
	private Image[] bgImages;
	private Image[] tileImages;
	private Image[] iconImages;
	private Image[] backgroundImages2;
	private Image[] iconImages2;
	
	// Level contents
	private static short[][] objects = new short[70][7];
	private static byte[][] objectTypes;
	private static byte[] gameFlags = new byte[48];
	private static int[] scores = new int[22];

	// Everything else
	private int bonus = 0;
	private boolean[] busy = new boolean[1];
	
	
	// objectTypes index 4: width, index 5: height
	private void attackNearby(int source, int nearbyX, int nearbyY, int nearbyDistance, short sourceType, int sourceReach, short sourceWidth, short sourceHeight) {
				
		// Target level slot
		for (int target = 69; target > 0; target--) {
			
			// If collision possible
			if (source != target && objects[target][0] > 0) {
				// Targets whose type has bit 0x8 in byte 10 are never hit.
				if ((objectTypes[objects[target][0]][10] & 0x8) == 0) {
					if (objects[target][2] + sourceReach >= 8) {
						// Sources of types 85..127 only hit targets of types 1..50, and only while
						// their own field 6 is zero or below.
						if (sourceType < 85 || sourceType >= 128 || objects[source][6] <= 0 && objects[target][0] >= 1 && objects[target][0] <= 50) {
							if (objects[target][0] != 59 || objects[target][5] == 80) {
								if (objects[target][0] < 85 || objects[target][6] <= 0) {
									if (sourceType >= 128 && sourceType <= 129 && isOutOfBounds(source)) {
										removeObject(source);
									}
									if (checkCollision(source, target) == 1) {
										
										short targetType = objects[target][0];
										
										// Take health from detected target
										if (targetType < 1 || targetType > 50 && targetType != 59) {
											if (targetType < 102 || targetType > 110) {
												objects[target][5] -= 4;
											}
										} else {
											objects[target][5] = 0;
										}
										
										// Damage dealt back to the source depends on the target's width
										byte targetWidth = objectTypes[targetType][4];
										int effectiveDamage;
										if (targetType >= 111 && targetType <= 115 && objects[target][4] == -1 && (sourceType >= 56 && sourceType <= 58 || sourceType >= 128 && sourceType <= 131)) {
											effectiveDamage = 0;
										} else if (targetWidth == 8) {
											effectiveDamage = 1;
										} else if (targetWidth == 24) {
											effectiveDamage = 2;
										} else if (targetWidth == 32) {
											effectiveDamage = 4;
										} else {
											effectiveDamage = 8;
										}
										
										// Sources of types 85..127 take return damage only when
										// their type has bit 0x80.
										if (sourceType < 85 || sourceType >= 128 || (objectTypes[sourceType][10] & 0x80) != 0) {
											objects[source][5] -= effectiveDamage;
										}
										
										// If object is still alive
										if (objects[target][5] > 0) {
											
											if (objectTypes[targetType][9] != 0) {
												setObjectType(target, 9);
											}
											
											objects[target][6] = 8;
										} else if (targetType >= 1 && targetType <= 50) {
											if (sourceType >= 51 && sourceType <= 58 || sourceType >= 128 && sourceType <= 131) {
												updateObject(target, 0);
											} else {
												updateObject(target, 2);
											}
										} else {
											
											if (targetType != 59 && (targetType < 85 || targetType > 87)) {
												
												// Determine # of points gained
												int bonusCheck = 100;
												// A kill chain pays 20, then 40, 80, and 200 for
												// every kill after that; gameFlags[38] == -1 marks a
												// chain in progress.
												if (targetType >= 111 && targetType <= 115) {
													// Continue chain
													if (gameFlags[38] != -1) {
														gameFlags[38] = -1;
														gameFlags[39] = 0;
														bonusCheck = 20;
													} else {
														gameFlags[39]++;
														
														if (gameFlags[39] >= 3) {
															bonusCheck = 200;
														} else {
															bonusCheck = gameFlags[39] * 40;
														}
													}
													
													// A target whose field 4 is not -1 closes the chain,
													// so the next kill starts again at 20.
													if (objects[target][4] != -1) {
														gameFlags[38] = 0;
													}
												}
												
												// Add to score
												if (targetType >= 116 && targetType <= 127) {
													bonusCheck = 0;
												} else {
													moveCursor(9, 1);
												}
												
												scores[11] += bonusCheck;
												
												// Types 116..127 score nothing and are converted to
												// 126 or 127 rather than removed, so the scan goes
												// on with the same source.
												if (targetType >= 116 && targetType <= 127) {
													if (objectTypes[targetType][0] == 0) {
														objects[target][0] = 127;
													} else {
														objects[target][0] = 126;
													}
													continue;
												}
												
												// Centres the 32-wide object 68 on the target: a
												// target 64 wide gives x + 16.
												addObject(objects[target][1] + (objectTypes[objects[target][0]][4] - 32) / 2, objects[target][2] + (objectTypes[objects[target][0]][5] - 32) / 2, 68);
												
												if (targetType >= 111 && targetType <= 115 && objects[target][4] == 1) {
													int monsterIndex = addObject(objects[target][1], objects[target][2], 59);
													objects[monsterIndex][5] = (short) (36 + randomInt(2));
												}
											} else {
												
												int monsterIndex = 0;
												int value = 0;
												
												if (targetType == 59) {
													// Scales with gameFlags[17]: a value of 2 gives 600.
													value = (gameFlags[17] + 1) * 200;
												} else {
													monsterIndex = addObject(objects[target][1], objects[target][2], 59);
													
													if (targetType == 85) {
														objects[monsterIndex][5] = 39;
														value = 20000;
													} else if (targetType == 86) {
														objects[monsterIndex][5] = 39;
														value = 10000;
													} else {
														
														// objectTypes[0][8] is a once-only flag: the first
														// such kill leaves item 43, later ones leave 39.
														if (objectTypes[0][8] == 0) {
															objects[monsterIndex][5] = 43;
															objectTypes[0][8] = 1;
														} else {
															objects[monsterIndex][5] = 39;
														}
														
														value = 5000;
													}
												}
												
												scores[11] += value;
												monsterIndex = addObject(objects[target][1], objects[target][2], 67);
												// The popup holds the value divided by 100, so 20000
												// is stored as 200.
												objects[monsterIndex][5] = (short) (value / 100);
												moveCursor(8, 1);
												
											}
											removeObject(target);
										}
										
										// The score is capped at 999999 before the difficulty and
										// high-score checks read it.
										if (scores[11] > 999999) {
											scores[11] = 999999;
										}
										
										raiseDifficulty();
										
										if (gameFlags[14] == 1) {
											if (scores[11] > scores[14]) {
												scores[14] = scores[11];
												gameFlags[4] = 2;
											}
										}
										
										// If source is still alive
										if (objects[source][5] > 0) {
											
											// A surviving source without bit 0x80 is left as it is
											// and stops after this one hit.
											if ((objectTypes[sourceType][10] & 0x80) == 0) {
												return;
											}
											
											if (objectTypes[sourceType][9] != 0) {
												setObjectType(source, 9);
											}
											
											objects[source][6] = 8;
											return;
										}
										
										if (sourceType >= 85 && sourceType < 128) {
											addObject(objects[source][1] + (sourceWidth - 32) / 2, objects[source][2] + (sourceHeight - 32) / 2, 68);
										}
										
										removeObject(source);
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	private void onObjectHit(int objIndex, int slen, int swid, int shei, int srad, int sactive, short hx, short hy, short golden, short idx2, short deltaTime, short wid2, short hei2, short drawDepth, short objZ) {
		
		if (golden == 59) {
			short appleName = objects[objIndex][5];
			
			if (checkCollision(0, objIndex) == 1) {
				
				if (appleName == 35) {
					gameFlags[23] = 35;
					gameFlags[25] = 12;
				} else if (appleName == 36) {
					gameFlags[23] = 36;
					gameFlags[25] = 2;
				} else if (appleName == 37) {
					gameFlags[23] = 37;
					gameFlags[25] = 1;
				} else if (appleName == 38) {
					gameFlags[23] = 38;
					gameFlags[25] = 1;
				} else if (appleName == 39) {
					gameFlags[31] = 1;
				} else if (appleName == 40) {
					if (gameFlags[35] == 0) {
						gameFlags[35] = 47;
						gameFlags[36] = 1;
					}
				} else if (appleName == 41) {
					bonus = 47;
				} else if (appleName == 42) {
					gameFlags[37] = 1;
				}
				
				// Add to score
				int score = 0;
				// Items 80..81 score like the type-59 kill above; every other item scores 100.
				if (appleName >= 80 && appleName <= 81) {
					score = (gameFlags[17] + 1) * 200;
				} else {
					score = 100;
					if (appleName == 43) {
						gameFlags[21]++;
						// The counter is held at 9, so the tenth item 43 and every later one each
						// score 10100.
						if (gameFlags[21] >= 10) {
							gameFlags[21] = 9;
							score += 10000;
						}
					}
				}
				
				scores[11] += score;
				int popupIndex = addObject(objects[objIndex][1], objects[objIndex][2], 67);
				objects[popupIndex][5] = (short) (score / 100);
				gameFlags[4] = 2;
				
				if (scores[11] > 999999) {
					scores[11] = 999999;
				}
				
				raiseDifficulty();
				
				// Hi-score
				if (gameFlags[14] == 1) {
					if (scores[11] > scores[14]) {
						scores[14] = scores[11];
					}
				}
				
				removeObject(objIndex);
				moveCursor(8, 1);
				return;
			}
		} else if (bonus == 0 && (objectTypes[golden][10] & 0x80) != 0 && checkCollision(0, objIndex) == 1) {
			if (golden >= 1 && golden <= 50) {
				// gameFlags[31] == 1 destroys the enemy once and then moves to 30; while it is
				// above 1, contact does nothing.
				if (gameFlags[31] > 0) {
					if (gameFlags[31] == 1) {
						updateObject(objIndex, 2);
						gameFlags[31] = 30;
					}
				} else {
					if (!busy[0]) {
						objects[0][6] = 0;
						objects[0][4] = 0;
						
						gameFlags[27] = 1;
						gameFlags[41] = 1;
						
						checkCollision((byte)-1, (byte)-1);
						
						stopAnimation();
					}
				}
			} else {
				if (objects[0][6] == 0) {
					
					// Types 106 and 107 become 108 + gameFlags[22] instead of taking damage.
					if (golden == 106 || golden == 107) {
						objects[objIndex][0] = (short) (108 + gameFlags[22]);
						objects[objIndex][4] = 0;
						objects[objIndex][3] = 0;
						
						// Add to score
						scores[11] += 100;
						gameFlags[4] = 2;
						
						if (scores[11] > 999999) {
							scores[11] = 999999;
						}
						
						raiseDifficulty();
						
						// Hi-score
						if (gameFlags[14] == 1) {
							if (scores[11] > scores[14]) {
								scores[14] = scores[11];
							}
						}
						
						return;
					}
					
					if (gameFlags[41] == 0) {
						objects[0][6] = 30;
					}
					
					objects[objIndex][5] -= 4;
					objects[objIndex][6] = 8;
					
					if (objects[objIndex][5] <= 0) {
						addObject(objects[objIndex][1] + (wid2 - 32) / 2, objects[objIndex][2] + (hei2 - 32) / 2, 68);
						removeObject(objIndex);
						moveCursor(9, 1);
					} else {
						if (objectTypes[golden][9] != 0) {
							setObjectType(objIndex, 9);
							return;
						}
						
					}
				}
			}
		}
		
		if (objectTypes[golden][6] != 0 && (golden < 1 || golden > 50)) {
			// When field 3 reaches the type's limit, the object switches to state 7 or is removed;
			// a type-59 object with field 6 at zero is instead rewound 10 steps once, with field 6
			// set to 30.
			if (objects[objIndex][3] == objectTypes[golden][6]) {
				if (objectTypes[golden][7] != 0) {
					setObjectType(objIndex, 7);
					return;
				} else {
					objects[objIndex][3] = 0;
					if (objectTypes[golden][7] == 0) {
						if (golden == 59 && objects[objIndex][6] == 0) {
							objects[objIndex][3] = (short) (objectTypes[golden][6] - 10);
							objects[objIndex][6] = 30;
						} else {
							removeObject(objIndex);
						}
						return;
					}
				}
			}
		}
		
		// Bit 0x1 removes the object once its centre leaves 0..240 across or goes above the top;
		// an open chain is reset when a type 111..115 leaves this way.
		if ((drawDepth & 0x1) != 0 && (hx + wid2 / 2 < 0 || hx + wid2 / 2 > 240 || hy + hei2 / 2 < 0)) {
			if (golden >= 111 && golden <= 115) {
				if (gameFlags[38] == -1) {
					gameFlags[38] = 0;
				}
			}
			removeObject(objIndex);
		}
		
		if ((drawDepth & 0x2) != 0) {
			int hits = 0;
			if (countCollisions(golden, hx, hy, srad, 0, 1, 3) == 0 && objectTypes[golden][7] != 0) {
				setObjectType(objIndex, 7);
			}
		}
		
		if ((drawDepth & 0x20) != 0) {
			int hits = 0;
			// Probes the tile below the leading edge: the left edge when idx2 is negative, the
			// right edge when positive; idx2 of zero never switches.
			if (idx2 < 0 && tileAt(hy + hei2, hx + srad) == 0 || idx2 > 0 && tileAt(hy + hei2, hx + wid2 - 1 - srad) == 0) {
				setObjectType(objIndex, 7);
			}
		}
		
	}

}
