import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas keeps up to 70 objects in a shared table. Each slot holds seven shorts: [0] type (0
 * or below means free), [1] x, [2] y, and [3] to [6] per-type state.
 */
public class GameCanvas extends Canvas implements GameCallback {

	private Image[] bgImages;
	private Image[] backgroundImages2;

	private Image[] tileImages;
	private Image[] iconImages2;

	private Image backgroundImage;

	private TextRenderer textRenderer;
	private String[] labels;

	private static StringBuffer scoreBuffer = new StringBuffer();

	private boolean running;
	private static Graphics backBuffer = null;

	private static short[][] objects = new short[70][7];
	private static byte[][] objectTypes;

	private int bonus = 0;

	private static final int[] pitchTable = { 0x32, 0x36, 0x39, 0x32, 0x39 };

	private static short[][] anim;

	private static Image[] charImages = new Image[3];

	private short[][] hitBoxes = {
			new short[0],
			{ 0, 75 },
			{ 56, 99 },
			{ 115, 122 },
			{ 115, 122 },
			{ 123, 130 },
			{ 115, 140 },
			{ 136, 168 },
			{ 121, 183 },
			{ 84, 167 },
			{ 0, 110 }
	};

	private static byte[] mapData;
	private static byte[] gameFlags = new byte[48];
	private static int[] scores = new int[22];
	private static byte[] collisionTable = { 0, 2, 0, 3, 1, 0, 0, 0, 3, 0, 0, 1, 2, 0, 0, 0, 3, 0, 1, 2, 0, 2, 3, 2, 1,
			0, 2, 1, 0, 0, 0, 0, 2, 1, 0, 0, 0, 3, 0, 0 };
	private static byte[] altStepTable = { 3, 3, 1, 3, 2, 0, 2, 3, 1, 2, 2, 2, 1, 2, 1, 2, 3, 2, 3, 3, 1, 1, 1, 0, 2,
			1, 1, 3, 2, 0, 3, 2, 1, 3, 2, 2, 1, 2, 2, 2 };

	private byte chapter = 0;

	private void moveObject(int slot) {
		int probe = 0;
		int scratch = 0;
		int hit = 0;
		short x = this.objects[slot][1];
		short y = this.objects[slot][2];
		short type = this.objects[slot][0];
		short dx = (short)objectTypes[type][2];
		short dy = (short)objectTypes[type][3];
		short width = (short)objectTypes[type][4];
		short height = (short)objectTypes[type][5];
		short flags = (short)objectTypes[type][10];
		int drift = 0;
		int marginX;
		// The collision margin is 2 or 4 pixels. A width of 24 gives 24/16*2 = 2, and 32 or 40
		// give 4.
		if(width < 16) {
			marginX = 2;
		} else if(width >= 48) {
			marginX = 4;
		} else {
			marginX = width / 16 * 2;
		}

		int marginY;
		if(height < 16) {
			marginY = 2;
		} else if(height >= 48) {
			marginY = 4;
		} else {
			marginY = height / 16 * 2;
		}

		if(type != 51 && type != 56) {
			if(type == 129) {
				drift = 8;
			} else if(type == 128) {
				drift = -8;
			} else if(type == 59) {
				marginX = 4;
			}
		} else {
			// Types 51 and 56 collide as a 4-pixel-wide strip starting 6 pixels into the sprite.
			marginX = 0;
			x += 6;
			width = 4;
		}

		// Types 53 and 54 move sideways only when gameFlags[40] % 3 is 2. A negative flag value
		// keeps them still.
		if(type != 53 && type != 54 || this.gameFlags[40] % 3 >= 2) {
			if((flags & 16) != 0 && objectTypes[type][3] >= 10) {
				dx = anim[objectTypes[type][3] + 1][this.objects[slot][4]];
			} else if((type == 111 || type == 113 || type == 115) && this.objects[slot][3] < 6) {
				dx = 0;
				dy = 0;
			}
		} else {
			dx = 0;
		}

		if(type >= 1 && type <= 50) {
			if(type >= 27 && width == 24) {
				marginX -= 2;
				marginY -= 2;
			}

			// Types 1 to 50 freeze while a bonus runs, while gameFlags[44] is 1, or while
			// gameFlags[35] is positive on even gameFlags[40] frames. On even frames, types 27 to
			// 38 move at half speed across and types 39 to 50 at half speed down.
			if(this.bonus <= 0 && this.gameFlags[44] != 1 && (this.gameFlags[35] <= 0 || this.gameFlags[40] % 2 != 0)) {
				if(this.gameFlags[40] % 2 == 0) {
					if(type >= 27 && type <= 38) {
						dx /= 2;
					} else if(type >= 39 && type <= 50) {
						dy /= 2;
					}
				}
			} else {
				dx = 0;
				dy = 0;
			}

			marginY = 0;
		} else {
			if(this.objects[slot][6] > 0) {
				--this.objects[slot][6];
			}

			if(objectTypes[type][6] != 0) {
				if(type >= 72 && type <= 84) {
					// Slot [3] is stored as a short but compared as an unsigned byte, so -1
					// becomes 255.
					scratch = this.objects[slot][3];
					if(scratch < 0) {
						scratch += 256;
					}

					if(this.scores[10] == scratch) {
						this.objects[slot][3] = 1;
					}
				} else if(this.objects[slot][3] < objectTypes[type][6] && (this.bonus == 0 || type < 72)) {
					++this.objects[slot][3];
				}
			}

			if(this.bonus > 0 && type >= 72 && (type < 128 || type > 131)) {
				dx = 0;
				dy = 0;
			}
		}

		if(dy != 0) {
			// Above row 8, types 1 to 50 do not move sideways and drop 8 pixels only on every
			// eighth gameFlags[15] tick.
			if(this.objects[slot][2] + marginY < 8 && type >= 1 && type <= 50) {
				dx = 0;
				if(this.gameFlags[15] % 8 == 0) {
					dy = 8;
					y += dy;
				}

				if(type >= 1 && type <= 26 && y + marginY >= 8) {
					this.objects[slot][3] = y;
				}
			} else if((flags & 16) != 0) {
				if(type >= 1 && type <= 26) {
					// follow the object's jump curve, extrapolating past its ends
					short baseY = this.objects[slot][3];
					probe = this.objects[slot][4];
					scratch = anim[this.objects[slot][5]].length;
					// Before the start of the curve, y is extended linearly using the first step.
					// For anim {-6, -4, ...}, stepDelta is -2, so probe -1 gives -6 + (-1)(-2) =
					// -4.
					int stepDelta = anim[this.objects[slot][5]][0] - anim[this.objects[slot][5]][1];
					if(probe < scratch / 2) {
						if(probe < 0) {
							y = (short)(baseY + (anim[this.objects[slot][5]][0] + probe * stepDelta));
						} else {
							y = (short)(baseY + anim[this.objects[slot][5]][probe]);
						}
					} else if(probe >= scratch) {
						y = (short)(baseY + (anim[this.objects[slot][5]][scratch - 1] + (probe - scratch + 1) * stepDelta));
					} else {
						y = (short)(baseY + anim[this.objects[slot][5]][probe]);
					}

					dy = (short)(y - this.objects[slot][2]);
					++this.objects[slot][4];
				} else {
					dy = anim[objectTypes[type][3]][this.objects[slot][4]];
					if(++this.objects[slot][4] >= anim[objectTypes[type][3]].length) {
						this.objects[slot][4] = (short)(anim[objectTypes[type][3]].length - 1);
					}

					y += dy;
				}
			} else {
				y += dy;
			}

			hit = 0;
			if((flags & 4) != 0 && this.objects[slot][2] + marginY >= 8) {
				if(dy < 0) {
					hit = this.countCollisions(type, x, y, marginX, marginY, dy, 2);
					if(hit == 0) {
						if(y < 0) {
							this.objects[slot][2] = 0;
							hit = 1;
						}
					} else {
						// This snaps the top edge to the tile boundary below the ceiling. With y
						// 13, marginY 0 and hit 1, the result is (13/8+1)*8 = 16. Each extra hit
						// adds one 8-pixel row.
						this.objects[slot][2] = (short)(((y + marginY + 8 * (hit - 1)) / 8 + 1) * 8);
						scratch = 0;
						if(type >= 51 && type <= 56 || type >= 128 && type <= 131) {
							// Slot 0 is never scanned. Only a type 1 to 50 object at y 4 or below
							// overlapping this one cancels the tile hit.
							for(probe = 69; probe > 0; --probe) {
								if(this.objects[probe][0] >= 1 && this.objects[probe][0] <= 50 && this.objects[probe][2] >= 4 && this.checkCollision(slot, probe) == 1) {
									y = this.objects[slot][2];
									hit = 0;
									scratch = 1;
									break;
								}
							}
						}

						if((type == 51 || type == 56 || type == 128 || type == 129) && scratch == 0) {
							// Any exception, for example a map index past an edge while walking a
							// run, silently abandons the tile clearing.
							try {
								for(scratch = 0; scratch <= width; scratch += 2) {
									if(this.tileAt(this.objects[slot][2] - 1, x + scratch) == 1) {
										probe = scratch;
										break;
									}
								}

								// The map is 30 tiles wide with 8-pixel tiles. The row used is the
								// one just above the ceiling that was hit.
								int col = (x + probe) / 8;
								int row = this.objects[slot][2] / 8 - 1;
								int tileCode = mapData[row * 30 + col];
								// Codes above 32 are turned into a direction code. 32 marks a
								// cleared cell.
								if(tileCode > 32) {
									tileCode = this.tileDirection(col, row);
								}

								int runLength = 8;
								probe = 0;
								if(tileCode <= 6) {
									this.scores[11] += 20;
									if(this.scores[11] > 999999) {
										this.scores[11] = 999999;
									}

									this.raiseDifficulty();
									if(this.gameFlags[14] == 1 && this.scores[11] > this.scores[14]) {
										this.scores[14] = this.scores[11];
										this.gameFlags[4] = 2;
									}

									// Codes 1 and 2 lie mid-run, so the walk goes left to the cell
									// whose code is 0 before clearing.
									if(tileCode == 1 || tileCode == 2) {
										do {
											--col;
											tileCode = mapData[row * 30 + col];
											if(tileCode > 32) {
												tileCode = this.tileDirection(col, row);
											}
										} while(tileCode != 0);
									}

									// clear the whole run of connected tiles that was hit
									while(tileCode <= 6) {
										if(mapData[row * 30 + col] > 32) {
											probe = mapData[row * 30 + col];
											// This holds only for a stored byte of 41.
											// objectTypes[0][7] lets the first such tile spawn an
											// object. Later ones zero probe so nothing spawns.
											if(35 + (probe - 32 - 1) == 43) {
												if(objectTypes[0][7] == 0) {
													objectTypes[0][7] = 1;
												} else {
													probe = 0;
												}
											}
										}

										mapData[row * 30 + col] = 32;
										this.clearTile(col, row);
										this.clearCell(backBuffer, -2, 30, col, row);
										// Codes 6, 2 and 3 end a run. Codes 0 and 1 continue to
										// the right, and codes 4 and 5 continue upward.
										if(tileCode == 6 || tileCode == 2 || tileCode == 3) {
											break;
										}

										if(tileCode == 0 || tileCode == 1) {
											++col;
										}

										if(tileCode == 5 || tileCode == 4) {
											--row;
										}

										tileCode = mapData[row * 30 + col];
										if(tileCode > 32) {
											tileCode = this.tileDirection(col, row);
										}

										runLength += 8;
									}

									// runLength starts at 8 and grows by 8 per further cell. With
									// runLength 24 and px 80, the spawn x is 80 - 24 + 8 + 4 = 68.
									if(probe != 0) {
										int px = col * 8;
										int py = row * 8;
										if(tileCode <= 2) {
											hit = this.addObject(px - runLength + 8 + (runLength - 16) / 2, py - 4, 59);
											this.objects[hit][5] = this.normalizeType((short)(35 + (probe - 32 - 1)));
										} else {
											hit = this.addObject(px - 4, py + (runLength - 16) / 2, 59);
											this.objects[hit][5] = this.normalizeType((short)(35 + (probe - 32 - 1)));
										}
									}

									this.moveCursor(9, 1);
									// Type 56 is removed here, so the slot must not be touched
									// again.
									if(type == 56) {
										this.removeObject(slot);
										return;
									}
								}
							} catch (Exception ignored) {
							}
						}
					}
				} else {
					hit = this.countCollisions(type, x, y, marginX, marginY, dy, 3);
					if(hit == 0) {
						// The floor is at y 192.
						if(y + height >= 192) {
							this.objects[slot][2] = (short)(192 - height);
							hit = 1;
						}
					} else {
						// This snaps the bottom edge onto the tile top. With y 100, height 16,
						// marginY 0 and hit 1, the result is 116/8*8 - 16 = 96.
						this.objects[slot][2] = (short)((y + height - marginY - 8 * (hit - 1)) / 8 * 8 - height);
					}
				}
			}

			if(hit == 0) {
				this.objects[slot][2] = y;
				this.objects[slot][1] += drift;
			} else {
				y = this.objects[slot][2];
				if(type == 108 || type == 109) {
					this.setObjectType(slot, 8);
					this.addObject(this.objects[slot][1], this.objects[slot][2], 71);
					this.addObject(this.objects[slot][1], this.objects[slot][2], 70);
					this.moveCursor(9, 1);
					return;
				}

				if((flags & 16) != 0) {
					if(dy < 0) {
						// This mirrors the curve index so the object heads back the other way
						// along its jump curve.
						this.objects[slot][4] = (short)(anim[this.objects[slot][5]].length - 1 - (this.objects[slot][4] - 3));
					} else {
						if(y + height >= 184) {
							if(this.objects[slot][5] == 1 && this.objects[slot][5] == 1) {
								this.objects[slot][5] = (short)objectTypes[type][3];
							}

							this.objects[slot][4] = 2;
							this.objects[slot][3] = (short)(y - anim[this.objects[slot][5]][0]);
						} else {
							this.objects[slot][4] = (short)(anim[this.objects[slot][5]].length - 1 - (this.objects[slot][4] - 3));
						}

						if(type == 21 || type == 22) {
							if(this.objects[slot][6] == 5) {
								this.objects[slot][6] = 4;
							} else {
								this.objects[slot][6] = 5;
							}
						}
					}
				} else if(objectTypes[type][8] != 0) {
					if(type < 27 || type > 50) {
						this.setObjectType(slot, 8);
						return;
					}

					this.setObjectType(slot, 7);
				}
			}
		}

		if(dx != 0) {
			x += dx;
			hit = 0;
			if((flags & 4) != 0 && this.objects[slot][2] + marginY >= 8) {
				if(dx < 0) {
					hit = this.countCollisions(type, x, y, marginX, marginY, dx, 1);
					if(hit == 0) {
						if(x < 0 && (flags & 1) == 0) {
							this.objects[slot][1] = 0;
							hit = 1;
						}
					} else {
						if(type >= 72) {
							if(hit == 1) {
								probe = x + marginX;
							} else {
								probe = x + marginX + 8;
							}

							// step up onto a one-tile ledge instead of stopping
							scratch = (y + height - 1) / 8 * 8;
							// The step up happens only if the foot cell is solid and the cells one
							// tile and one height above the row are empty.
							if(this.tileAt(y + height - 1, probe) == 1 && this.tileAt(scratch - 1, probe) == 0 && this.tileAt(scratch - height, probe) == 0) {
								y = (short)(scratch - height);
								this.objects[slot][2] = y;
								hit = 0;
							}
						}

						if(hit != 0) {
							// This snaps the left edge to the right side of the blocking tile,
							// shifted one tile per extra hit.
							this.objects[slot][1] = (short)(((x + marginX + 8 * (hit - 1)) / 8 + 1) * 8);
						}
					}
				} else {
					hit = this.countCollisions(type, x, y, marginX, marginY, dx, 0);
					if(hit == 0) {
						// The right screen edge is at 240. Objects with flag bit 1 may pass both
						// side edges.
						if(x + width >= 240 && (flags & 1) == 0) {
							this.objects[slot][1] = (short)(240 - width);
							hit = 1;
						}
					} else {
						if(type >= 72) {
							if(hit == 1) {
								probe = x + width - marginX;
							} else {
								probe = x + width - marginX - 8;
							}

							scratch = (y + height - 1) / 8 * 8;
							if(this.tileAt(y + height - 1, probe) == 1 && this.tileAt(scratch - 1, probe) == 0 && this.tileAt(scratch - height, probe) == 0) {
								y = (short)(scratch - height);
								this.objects[slot][2] = y;
								hit = 0;
							}
						}

						if(hit != 0) {
							this.objects[slot][1] = (short)((x + width - marginX - 8 * (hit - 1)) / 8 * 8 - width);
						}
					}
				}
			}

			if(hit == 0) {
				this.objects[slot][1] = x;
				// Types 118/119 and 120/121 swap by 2 depending on whether the leading foot is
				// over tile 24 or 25.
				if(type >= 118 && type <= 121) {
					hit = 0;
					if(dx > 0) {
						scratch = mapData[(y + height) / 8 * 30 + (x + width - marginX) / 8];
					} else {
						scratch = mapData[(y + height) / 8 * 30 + (x + marginX) / 8];
					}

					if(type <= 119) {
						if(scratch == 24 || scratch == 25) {
							this.objects[slot][0] += 2;
							return;
						}
					} else if(scratch != 24 && scratch != 25) {
						this.objects[slot][0] -= 2;
						return;
					}
				}
			} else {
				x = this.objects[slot][1];
				// These reactions happen only when the object was stopped at a screen edge.
				if(x == 0 || x == 240 - width) {
					if(type != 104 && type != 105) {
						if(type == 120 || type == 121) {
							this.objects[slot][5] -= 4;
							if(this.objects[slot][5] <= 0) {
								if(objectTypes[type][0] == 0) {
									this.objects[slot][0] = 127;
								} else {
									this.objects[slot][0] = 126;
								}

								return;
							}
						}
					} else if(--this.objects[slot][5] <= 1) {
						short spawnX;
						if(type == 104) {
							spawnX = (short)(x + width / 3);
						} else {
							spawnX = (short)(x - width / 3);
						}

						this.drawSprite(1 + (objectTypes[type][0] & 63), width, height, spawnX, y + 4, objectTypes[type][1], true, 0, 0);
						this.removeObject(slot);
						return;
					}
				}

				if(type != 108 && type != 109 && objectTypes[type][8] != 0) {
					this.setObjectType(slot, 8);
					if(type != 104 && type != 105) {
						return;
					}
				}
			}
		}

		if((objectTypes[type][10] & 64) != 0) {
			this.attackNearby(slot, probe, scratch, hit, type, marginY, width, height);
		}

		// This receives the final probe, scratch and hit values left by the steps above.
		this.onObjectHit(slot, probe, scratch, hit, marginX, marginY, x, y, type, dx, dy, width, height, flags, (short)drift);
	}

	/**
	 * Slot 0 is never handed out. The result is -1 when slots 1 to 69 are all taken, and callers
	 * must check for it.
	 */
	private int findFreeObjectSlot() {
		int slot = 1;

		while(this.objects[slot][0] > 0) {
			++slot;
			if(slot == 70) {
				slot = -1;
				break;
			}
		}

		return slot;
	}

	private boolean isOutOfBounds(int slot) {
		// The object is out of bounds when x lies outside 0 to 224.
		return this.objects[slot][1] < 0?true:(this.objects[slot][1] > 224?true:false);
	}

	/**
	 * The column picks the successor type from the current type's row. Slot [4] keeps its value
	 * when both types use curve flag 16 with the same curve, or when the new type is 1 to 26, 112
	 * or 114.
	 */
	private void setObjectType(int slot, int column) {
		byte newType = objectTypes[this.objects[slot][0]][column];
		if((objectTypes[this.objects[slot][0]][10] & 16) == 0 || (objectTypes[newType][10] & 16) == 0 || objectTypes[this.objects[slot][0]][3] != objectTypes[newType][3]) {
			if(newType < 1 || newType > 26) {
				if(newType != 112 && newType != 114) {
					if(this.objects[slot][0] >= 51 && this.objects[slot][0] <= 58 || this.objects[slot][0] >= 128 && this.objects[slot][0] <= 131) {
						// gameFlags[24] counts down for these types and never goes below 0.
						if((this.objects[slot][0] == 51 || this.objects[slot][0] == 58 || this.objects[slot][0] >= 52 && this.objects[slot][0] <= 55 || this.objects[slot][0] >= 128 && this.objects[slot][0] <= 131) && this.gameFlags[24] > 0) {
							--this.gameFlags[24];
						}
					} else {
						this.objects[slot][4] = 0;
					}
				}
			}
		}

		// Only types 1 to 26, 112 and 114 keep slot [3] across a type change.
		if((newType < 1 || newType > 26) && newType != 112 && newType != 114) {
			this.objects[slot][3] = 0;
		}

		this.objects[slot][0] = (short)newType;
	}

	private void drawStatusPanel(Graphics graphics) {
		this.fillBackground(graphics, 0);
		int frame;
		if(this.gameFlags[15] < 20) {
			frame = 2;
		} else {
			frame = 8;
		}

		this.drawSprite(2, 32, 32, 104, 120, frame, true, 0, 0);
		this.drawSprite(1, 16, 16, 12, 56, 156 + this.chapter, true, 0, 0);
		graphics.setClip(0, 0, 176, 208);
		this.drawLeftText(graphics, 5, 58, this.labels[19], 4);
		this.drawLeftText(graphics, 171, 58, "50000", 8);
		this.drawLeftText(graphics, 22, 75, (new StringBuffer()).append("*").append(this.gameFlags[21]).toString(), 4);
		this.drawLeftText(graphics, 171, 75, (new StringBuffer()).append(this.gameFlags[21]).append("0000").toString(), 8);
		this.drawLeftText(graphics, 5, 92, this.labels[20], 4);
		this.drawLeftText(graphics, 171, 92, (new StringBuffer()).append("").append(this.scores[11]).toString(), 8);
		this.drawLeftText(graphics, 0, 154, this.labels[21], 1);
		this.drawLeftText(graphics, 0, 172, this.labels[22], 1);
		// After more than 40 frames, state gameFlags[13] becomes 7.
		if(++this.gameFlags[15] > 40) {
			this.gameFlags[13] = 7;
		}

	}

	private void drawCenteredLabel(Graphics graphics, int top, String text) {
		int textWidth = this.textRenderer.measureWidth(text, 3);
		graphics.setColor(0);
		// The box is centred in the 176-pixel width with 3 pixels of padding on each side.
		graphics.fillRect((176 - textWidth) / 2 - 3, top, textWidth + 6, 14);
		graphics.setColor(11642969);
		graphics.drawRect((176 - textWidth) / 2 - 3, top, textWidth + 6, 14);
		graphics.setColor(16772938);
		this.textRenderer.drawText(graphics, text, 0, top + 0, 176, 1, 3);
	}

	private void drawMarker(Graphics graphics, int imageIndex, int frame, int left, int top, int col, int row) {
		int offsetX = this.threeQuarters(col);
		int offsetY = this.threeQuarters(row);
		int drawX = offsetX + left;
		int drawY = offsetY + top;
		int image = imageIndex;
		int cell = frame;
		// A negative frame byte maps to 0 to 255. Each glyph is a 6-pixel column of charImages[0],
		// and only image 0 is drawn.
		if(cell < 0) {
			cell += 256;
		}

		if(image != 0) {
			return;
		}

		int srcX = cell * 6;
		int srcY = 0;
		graphics.setClip(drawX, drawY, 6, 6);
		graphics.drawImage(charImages[image], drawX - srcX, drawY - srcY, 20);
	}

	private void clearCell(Graphics graphics, int left, int top, int col, int row) {
		// This always paints a white 6x6 cell into the back buffer, 4 pixels below the row origin,
		// whatever graphics is passed in.
		backBuffer.setClip(0, 0, 176, 208);
		backBuffer.setColor(16777215);
		backBuffer.fillRect(left + col * 6, top + row * 6 + 4, 6, 6);
	}

	private void drawScreen(Graphics graphics) {
		this.drawSubtitle(graphics, this.labels[17], 0, 0);
		graphics.drawImage(tileImages[1], 0, 15, 20);
		graphics.setColor(1322264);
		graphics.fillRect(0, 40, 180, 132);
		graphics.setClip(0, 0, 176, 176);
		graphics.setColor(16241408);
		this.drawCenteredText(graphics, 0, 128, this.labels[41], 1);

		// Only slots 1 to 3 are shown. A non-zero slot [6] shows its value times 100, centred
		// using 8 pixels per digit.
		for(int slot = 1; slot <= 3; ++slot) {
			if(this.objects[slot][0] != 1) {
				if(this.objects[slot][6] == 0) {
					this.drawSprite(1, 16, 16, this.objects[slot][1] + 8, this.objects[slot][2] + 8 + 4, 156 + this.chapter, true, 0, 0);
				} else {
					scoreBuffer.delete(0, scoreBuffer.length());
					scoreBuffer.append(this.objects[slot][6] * 100);
					this.drawRightText(graphics, -2 + this.threeQuarters(this.objects[slot][1] + (32 - 8 * scoreBuffer.length()) / 2), this.threeQuarters(this.objects[slot][2] + 8 + 4), scoreBuffer.toString());
				}
			} else {
				this.drawSprite(1, 48, 48, this.objects[slot][1], this.objects[slot][2] + 4, 0, true, 0, 0);
			}
		}

	}
}
