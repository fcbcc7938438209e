/*
 * Holds fixed tables of int ids as public static fields of the nested Styleable class. There are
 * ninety-five arrays, attrIds1 to attrIds95, plus two aliases that point at arrays 66 and 67.
 * Nothing is computed: Styleable's static block builds each array once from literal values, and
 * the aliases are set right after it. Every array lists its values in strictly ascending order
 * with no repeats, drawn from two bands, one near 16.8 million and one near 2.13 billion, so
 * arrays that mix them put the lower-band values first. An entry's position is its index, so
 * inserting or removing a value shifts every later index in that array.
 */
package fr.pelnodex.pubreader;

// Attribute ID arrays for styleable resources
public final class ResourceIds
{
	/**
	 * Because it is a static nested class, Styleable is initialized on the first use of one of its
	 * own fields, not when ResourceIds is loaded. The outer class holds nothing else.
	 */
	public static final class Styleable
	{
		/**
		 * The fields are declared in string order (1, 10 to 19, 2, 20 to 29 and so on) but
		 * assigned 1 to 95 in numeric order in the static block. Declaration order has no effect,
		 * because each field is a blank final that the block must assign exactly once or
		 * compilation fails.
		 */
		public static final int[] attrIds1;
		public static final int[] attrIds10;
		public static final int[] attrIds11;
		public static final int[] attrIds12;
		public static final int[] attrIds13;
		public static final int[] attrIds14;
		public static final int[] attrIds15;
		public static final int[] attrIds16;
		public static final int[] attrIds17;
		public static final int[] attrIds18;
		public static final int[] attrIds19;
		public static final int[] attrIds2;
		public static final int[] attrIds20;
		public static final int[] attrIds21;
		public static final int[] attrIds22;
		public static final int[] attrIds23;
		public static final int[] attrIds24;
		public static final int[] attrIds25;
		public static final int[] attrIds26;
		public static final int[] attrIds27;
		public static final int[] attrIds28;
		public static final int[] attrIds29;

		public static final int[] attrIds3;
		public static final int[] attrIds30;
		public static final int[] attrIds31;
		public static final int[] attrIds32;
		public static final int[] attrIds33;
		public static final int[] attrIds34;
		public static final int[] attrIds35;
		public static final int[] attrIds36;
		public static final int[] attrIds37;
		public static final int[] attrIds38;
		public static final int[] attrIds39;

		public static final int[] attrIds4;
		public static final int[] attrIds40;
		public static final int[] attrIds41;
		public static final int[] attrIds42;
		public static final int[] attrIds43;
		public static final int[] attrIds44;
		public static final int[] attrIds45;
		public static final int[] attrIds46;
		public static final int[] attrIds47;
		public static final int[] attrIds48;
		public static final int[] attrIds49;

		public static final int[] attrIds5;
		public static final int[] attrIds50;
		public static final int[] attrIds51;
		public static final int[] attrIds52;
		public static final int[] attrIds53;
		public static final int[] attrIds54;
		public static final int[] attrIds55;
		public static final int[] attrIds56;
		public static final int[] attrIds57;
		public static final int[] attrIds58;
		public static final int[] attrIds59;
		
		public static final int[] attrIds6;
		public static final int[] attrIds60;
		public static final int[] attrIds61;
		public static final int[] attrIds62;
		public static final int[] attrIds63;
		public static final int[] attrIds64;
		public static final int[] attrIds65;
		public static final int[] attrIds66;
		public static final int[] attrIds67;
		public static final int[] attrIds68;
		public static final int[] attrIds69;
		
		public static final int[] attrIds7;
		public static final int[] attrIds70;
		public static final int[] attrIds71;
		public static final int[] attrIds72;
		public static final int[] attrIds73;
		public static final int[] attrIds74;
		public static final int[] attrIds75;
		public static final int[] attrIds76;
		public static final int[] attrIds77;
		public static final int[] attrIds78;
		public static final int[] attrIds79;
		
		public static final int[] attrIds8;
		/**
		 * The deprecation mark only makes the compiler warn at uses outside this top-level class.
		 * attrIds80 is still filled by the static block and reads the same as any other array.
		 */
		@Deprecated
		public static final int[] attrIds80;
		public static final int[] attrIds81;
		public static final int[] attrIds82;
		public static final int[] attrIds83;
		public static final int[] attrIds84;
		public static final int[] attrIds85;
		public static final int[] attrIds86;
		public static final int[] attrIds87;
		public static final int[] attrIds88;
		public static final int[] attrIds89;
		
		public static final int[] attrIds9;
		public static final int[] attrIds90;
		public static final int[] attrIds91;
		public static final int[] attrIds92;
		public static final int[] attrIds93;
		public static final int[] attrIds94;
		public static final int[] attrIds95;
		
		
		/**
		 * Runs once, when Styleable is first initialized. Static initializers run in textual
		 * order, so this block finishes before the two alias fields below it are set. Those
		 * aliases can name attrIds66 and attrIds67 only because they sit after this block; reading
		 * a blank final before its assignment does not compile.
		 */
		static
		{
			// Twenty-nine upper-band values. Several also appear in attrIds80 at other positions:
			// 2130903213 is index 3 here but index 5 there, so an index that is valid for one
			// array says nothing about the other.
			attrIds1 = new int[] {
				2130903094,
				2130903096,
				2130903097,
				2130903213,
				2130903214,
				2130903215,
				2130903216,
				2130903217,
				2130903218,
				2130903232,
				2130903249,
				2130903250,
				2130903265,
				2130903369,
				2130903374,
				2130903380,
				2130903381,
				2130903384,
				2130903402,
				2130903415,
				2130903462,
				2130903477,
				2130903550,
				2130903554,
				2130903555,
				2130903634,
				2130903637,
				2130903710,
				2130903720
				
			};

			// A one-element array whose only valid index is 0. Its value also opens attrIds31 and
			// attrIds48.
			attrIds2 = new int[] { 16842931 };

			// Same shape as attrIds2. Its value, 16843071, is also index 0 of attrIds23.
			attrIds3 = new int[] { 16843071 };

			// Zero length, so a loop over it runs no iterations and any indexed read throws
			// ArrayIndexOutOfBoundsException.
			attrIds4 = new int[] { };

			// The trailing comma after the last value, used here and in most arrays below, is
			// legal in a Java array initializer and adds no element. This array therefore holds
			// six values, not seven.
			attrIds5 = new int[] {
				2130903094,
				2130903096,
				2130903189,
				2130903369,
				2130903637,
				2130903720,
			};

			// Two values and no trailing comma; the length would be the same either way.
			attrIds6 = new int[] {
				2130903273,
				2130903405
			};

			// One lower-band value at index 0, followed by seven upper-band values at indexes 1 to
			// 7. Since every list ascends, each mixed array puts its lower-band values first.
			attrIds7 = new int[] {
				16842994,
				2130903140,
				2130903141,
				2130903453,
				2130903454,
				2130903474,
				2130903606,
				2130903608,
			};

			// Holds the same six values in the same order as attrIds72. Each new int[] makes its
			// own object, though, so writing an element of one leaves the other unchanged.
			attrIds8 = new int[] {
				16843036,
				16843156,
				16843157,
				16843158,
				16843532,
				16843533,
			};

			// Its second value, 16843161, is also the sole entry of attrIds73 and index 0 of
			// attrIds10.
			attrIds9 = new int[] {
				16842960,
				16843161,
			};

			attrIds10 = new int[] {
				16843161,
				16843849,
				16843850,
				16843851,
			};

			// Three lower-band values at indexes 0 to 2, then three upper-band values at indexes 3
			// to 5.
			attrIds11 = new int[] {
				16842964,
				16843919,
				16844096,
				2130903265,
				2130903274,
				2130903448,
			};

			attrIds12 = new int[] {
				2130903623,
				2130903624,
				2130903625,
				2130903626,
			};

			attrIds13 = new int[] {
				2130903442,
				2130903443,
			};

			attrIds14 = new int[] {
				16843033,
				2130903620,
				2130903708,
				2130903709,
			};

			attrIds15 = new int[] {
				16843074,
				2130903705,
				2130903706,
				2130903707,
			};

			attrIds16 = new int[] {
				16842804,
				16843117,
				16843118,
				16843119,
				16843120,
				16843666,
				16843667,
			};

			// Eleven values. Its last two, 2130903302 and 2130903669, sit at indexes 7 and 10 here
			// but at 11 and 12, the end of the array, in attrIds77.
			attrIds17 = new int[] {
				16842804,
				2130903089,
				2130903090,
				2130903091,
				2130903092,
				2130903093,
				2130903295,
				2130903302,
				2130903424,
				2130903449,
				2130903669,
			};

			// The longest table, with 121 values: two lower-band ones at indexes 0 and 1, then 119
			// upper-band ones. Valid indexes run from 0 to 120.
			attrIds18 = new int[] {
				16842839,
				16842926,
				2130903040,
				2130903041,
				2130903042,
				2130903043,
				2130903044,
				2130903045,
				2130903046,
				2130903047,
				2130903048,
				2130903049,
				2130903050,
				2130903051,
				2130903052,
				2130903054,
				2130903055,
				2130903056,
				2130903057,
				2130903058,
				2130903059,
				2130903060,
				2130903061,
				2130903062,
				2130903063,
				2130903064,
				2130903065,
				2130903066,
				2130903067,
				2130903068,
				2130903069,
				2130903070,
				2130903074,
				2130903075,
				2130903076,
				2130903077,
				2130903078,
				2130903088,
				2130903109,
				2130903134,
				2130903135,
				2130903136,
				2130903137,
				2130903138,
				2130903143,
				2130903144,
				2130903157,
				2130903162,
				2130903196,
				2130903197,
				2130903198,
				2130903199,
				2130903200,
				2130903201,
				2130903202,
				2130903203,
				2130903204,
				2130903207,
				2130903225,
				2130903246,
				2130903247,
				2130903248,
				2130903251,
				2130903253,
				2130903259,
				2130903260,
				2130903261,
				2130903262,
				2130903263,
				2130903380,
				2130903395,
				2130903451,
				2130903452,
				2130903455,
				2130903456,
				2130903457,
				2130903458,
				2130903459,
				2130903460,
				2130903461,
				2130903500,
				2130903501,
				2130903502,
				2130903549,
				2130903551,
				2130903560,
				2130903561,
				2130903562,
				2130903563,
				2130903595,
				2130903597,
				2130903598,
				2130903599,
				2130903617,
				2130903618,
				2130903641,
				2130903680,
				2130903681,
				2130903682,
				2130903683,
				2130903685,
				2130903686,
				2130903687,
				2130903688,
				2130903691,
				2130903692,
				2130903722,
				2130903723,
				2130903724,
				2130903725,
				2130903738,
				2130903740,
				2130903741,
				2130903742,
				2130903743,
				2130903744,
				2130903745,
				2130903746,
				2130903747,
				2130903748,
				2130903749,
			};

			attrIds19 = new int[] {
				2130903098,
				2130903283,
				2130903284,
				2130903285,
				2130903286,
				2130903375,
			};

			attrIds20 = new int[] {
				2130903265,
				2130903409,
				2130903411,
				2130903413,
				2130903414,
				2130903418,
				2130903419,
				2130903420,
				2130903423,
				2130903472,
			};

			attrIds21 = new int[] {
				2130903103,
				2130903104,
				2130903106,
				2130903107,
			};

			attrIds22 = new int[] {
				2130903080,
			};

			attrIds23 = new int[] {
				16843071,
				16843072,
				2130903148,
				2130903149,
				2130903150,
				2130903152,
				2130903153,
				2130903155,
				2130903219,
				2130903220,
				2130903221,
				2130903222,
				2130903223,
			};

			// Thirty-four values: five lower-band ones at indexes 0 to 4, then twenty-nine
			// upper-band ones from index 5.
			attrIds24 = new int[] {
				16842804,
				16842923,
				16843039,
				16843087,
				16843237,
				2130903159,
				2130903160,
				2130903161,
				2130903163,
				2130903164,
				2130903165,
				2130903167,
				2130903168,
				2130903169,
				2130903170,
				2130903171,
				2130903172,
				2130903177,
				2130903178,
				2130903179,
				2130903182,
				2130903183,
				2130903184,
				2130903185,
				2130903186,
				2130903187,
				2130903188,
				2130903373,
				2130903385,
				2130903389,
				2130903572,
				2130903604,
				2130903693,
				2130903695,
			};

			attrIds25 = new int[] {
				2130903158,
				2130903173,
				2130903174,
				2130903175,
				2130903609,
				2130903610,
			};

			attrIds26 = new int[] {
				2130903193,
				2130903194,
				2130903224,
				2130903275,
				2130903276,
				2130903277,
				2130903278,
				2130903279,
				2130903280,
				2130903281,
				2130903584,
				2130903586,
				2130903628,
				2130903710,
				2130903711,
				2130903721,
			};

			attrIds27 = new int[] {
				2130903430,
				2130903431,
			};

			attrIds28 = new int[] {
				16843173,
				16843551,
				2130903081,
			};

			attrIds29 = new int[] {
				16843015,
				2130903145,
				2130903146,
			};

			attrIds30 = new int[] {
				2130903422,
				2130903627,
			};

			attrIds31 = new int[] {
				16842931,
				2130903427,
				2130903428,
				2130903429,
				2130903435,
				2130903437,
				2130903438,
			};

			attrIds32 = new int[] {
				2130903112,
				2130903113,
			};

			attrIds33 = new int[] {
				2130903085,
				2130903087,
				2130903100,
				2130903195,
				2130903257,
				2130903313,
				2130903616,
				2130903697,
			};

			attrIds34 = new int[] {
				2130903098,
				2130903099,
				2130903108,
				2130903265,
				2130903287,
				2130903288,
				2130903373,
				2130903383,
				2130903470,
				2130903553,
				2130903572,
				2130903604,
				2130903734,
			};

			attrIds35 = new int[] {
				2130903102,
			};

			attrIds36 = new int[] {
				2130903416,
				2130903450,
			};

			attrIds37 = new int[] {
				2130903303,
				2130903304,
				2130903305,
				2130903306,
				2130903307,
				2130903308,
			};

			attrIds38 = new int[] {
				16844082,
				16844083,
				16844095,
				16844143,
				16844144,
				2130903301,
				2130903309,
				2130903310,
				2130903311,
				2130903730,
			};

			attrIds39 = new int[] {
				16843017,
				16843264,
				2130903312,
			};

			attrIds40 = new int[] {
				16843165,
				16843166,
				16843169,
				16843170,
				16843171,
				16843172,
				16843265,
				16843275,
				16844048,
				16844049,
				16844050,
				16844051,
			};

			attrIds41 = new int[] {
				16843173,
				16844052,
			};

			attrIds42 = new int[] {
				2130903079,
				2130903208,
				2130903209,
				2130903491,
				2130903573,
				2130903581,
				2130903736,
			};

			attrIds43 = new int[] {
				16842996,
				16842997,
				16842998,
				16842999,
				16843000,
				16843001,
				16843002,
				2130903432,
				2130903433,
				2130903434,
				2130903436,
				2130903439,
				2130903440,
				2130903441,
			};

			// Fifty-one consecutive values, so the entry at index i is 2130903315 + i. Index 0
			// holds 2130903315 and index 50 holds 2130903365.
			attrIds44 = new int[] {
				2130903315,
				2130903316,
				2130903317,
				2130903318,
				2130903319,
				2130903320,
				2130903321,
				2130903322,
				2130903323,
				2130903324,
				2130903325,
				2130903326,
				2130903327,
				2130903328,
				2130903329,
				2130903330,
				2130903331,
				2130903332,
				2130903333,
				2130903334,
				2130903335,
				2130903336,
				2130903337,
				2130903338,
				2130903339,
				2130903340,
				2130903341,
				2130903342,
				2130903343,
				2130903344,
				2130903345,
				2130903346,
				2130903347,
				2130903348,
				2130903349,
				2130903350,
				2130903351,
				2130903352,
				2130903353,
				2130903354,
				2130903355,
				2130903356,
				2130903357,
				2130903358,
				2130903359,
				2130903360,
				2130903361,
				2130903362,
				2130903363,
				2130903364,
				2130903365,
			};

			// Nine consecutive values, so index i holds 2130903482 + i, ending with 2130903490 at
			// index 8.
			attrIds45 = new int[] {
				2130903482,
				2130903483,
				2130903484,
				2130903485,
				2130903486,
				2130903487,
				2130903488,
				2130903489,
				2130903490,
			};

			// Sixty-seven values with gaps between runs, so unlike attrIds44 no formula maps an
			// index to its value. For example, index 0 is 2130903101 but index 1 jumps to
			// 2130903123.
			attrIds46 = new int[] {
				2130903101,
				2130903123,
				2130903124,
				2130903125,
				2130903126,
				2130903127,
				2130903128,
				2130903129,
				2130903130,
				2130903131,
				2130903132,
				2130903133,
				2130903234,
				2130903235,
				2130903237,
				2130903238,
				2130903239,
				2130903240,
				2130903241,
				2130903242,
				2130903243,
				2130903244,
				2130903245,
				2130903271,
				2130903367,
				2130903368,
				2130903396,
				2130903397,
				2130903398,
				2130903399,
				2130903400,
				2130903401,
				2130903421,
				2130903493,
				2130903494,
				2130903495,
				2130903527,
				2130903528,
				2130903529,
				2130903530,
				2130903531,
				2130903532,
				2130903533,
				2130903534,
				2130903535,
				2130903536,
				2130903537,
				2130903538,
				2130903539,
				2130903540,
				2130903541,
				2130903542,
				2130903543,
				2130903544,
				2130903545,
				2130903546,
				2130903547,
				2130903548,
				2130903574,
				2130903575,
				2130903576,
				2130903578,
				2130903579,
				2130903580,
				2130903582,
				2130903594,
				2130903596,
			};

			attrIds47 = new int[] {
				16842927,
				16842948,
				16843046,
				16843047,
				16843048,
				2130903250,
				2130903252,
				2130903471,
				2130903603,
			};

			attrIds48 = new int[] {
				16842931,
				16842996,
				16842997,
				16843137,
			};

			attrIds49 = new int[] {
				16843436,
				16843437,
			};

			attrIds50 = new int[] {
				2130903181,
				2130903393,
				2130903394,
			};

			attrIds51 = new int[] {
				16843191,
				16843192,
				16843193,
				16843194,
				2130903098,
				2130903099,
				2130903227,
				2130903384,
				2130903386,
				2130903387,
				2130903388,
				2130903390,
				2130903391,
				2130903572,
				2130903630,
				2130903631,
			};

			// Matches the last two values of attrIds51, which sit at indexes 14 and 15 there and
			// at 0 and 1 here.
			attrIds52 = new int[] {
				2130903630,
				2130903631,
			};

			attrIds53 = new int[] {
				2130903112,
				2130903113,
				2130903166,
				2130903176,
				2130903180,
				2130903196,
				2130903197,
				2130903203,
				2130903204,
				2130903206,
				2130903263,
				2130903296,
				2130903465,
				2130903466,
				2130903478,
				2130903585,
				2130903613,
				2130903665,
				2130903670,
				2130903671,
				2130903672,
				2130903673,
				2130903674,
				2130903675,
				2130903676,
				2130903677,
				2130903678,
				2130903679,
				2130903684,
				2130903689,
				2130903690,
				2130903694,
			};

			attrIds54 = new int[] {
				16842766,
				16842960,
				16843156,
				16843230,
				16843231,
				16843232,
			};

			attrIds55 = new int[] {
				16842754,
				16842766,
				16842960,
				16843014,
				16843156,
				16843230,
				16843231,
				16843233,
				16843234,
				16843235,
				16843236,
				16843237,
				16843375,
				2130903053,
				2130903071,
				2130903072,
				2130903082,
				2130903212,
				2130903390,
				2130903391,
				2130903481,
				2130903602,
				2130903726,
			};

			attrIds56 = new int[] {
				16842926,
				16843052,
				16843053,
				16843054,
				16843055,
				16843056,
				16843057,
				2130903552,
				2130903632,
			};

			attrIds57 = new int[] {
				16842964,
				16842973,
				16843039,
				2130903265,
				2130903366,
				2130903409,
				2130903410,
				2130903412,
				2130903414,
				2130903417,
				2130903420,
				2130903472,
			};

			// Sixteen consecutive values, from 2130903510 at index 0 through 2130903525 at index
			// 15.
			attrIds58 = new int[] {
				2130903510,
				2130903511,
				2130903512,
				2130903513,
				2130903514,
				2130903515,
				2130903516,
				2130903517,
				2130903518,
				2130903519,
				2130903520,
				2130903521,
				2130903522,
				2130903523,
				2130903524,
				2130903525,
			};

			attrIds59 = new int[] {
				2130903083,
				2130903084,
				2130903086,
				2130903254,
				2130903255,
				2130903256,
				2130903445,
			};

			attrIds60 = new int[] {
				16843126,
				16843465,
				2130903492,
			};

			attrIds61 = new int[] {
				2130903622,
			};

			attrIds62 = new int[] {
				2130903496,
				2130903499,
			};

			attrIds63 = new int[] {
				16842948,
				16842993,
				2130903289,
				2130903290,
				2130903291,
				2130903292,
				2130903293,
				2130903426,
				2130903570,
				2130903615,
				2130903621,
			};

			attrIds64 = new int[] {
				2130903406,
			};

			attrIds65 = new int[] {
				2130903105,
			};

			// Also reachable as searchViewAttrs, which is assigned this same array object rather
			// than a copy. A write to an element through either name is therefore seen through
			// both. Its twenty-four values fix the positions that the alias's comment cites; for
			// example, index 4 holds 2130903095.
			attrIds66 = new int[] {
				16842970,
				16843039,
				16843296,
				16843364,
				2130903095,
				2130903182,
				2130903211,
				2130903236,
				2130903264,
				2130903268,
				2130903269,
				2130903314,
				2130903392,
				2130903425,
				2130903556,
				2130903557,
				2130903558,
				2130903559,
				2130903587,
				2130903588,
				2130903589,
				2130903633,
				2130903638,
				2130903739,
			};

			// Also reachable as seekBarPreferenceAttrs, which is the same six-element array
			// object. It holds upper-band values only, at indexes 0 to 5.
			attrIds67 = new int[] {
				2130903467,
				2130903473,
				2130903629,
				2130903731,
				2130903732,
				2130903733,
			};

			attrIds68 = new int[] {
				2130903142,
				2130903205,
				2130903583,
			};

			attrIds69 = new int[] {
				2130903613,
				2130903614,
			};

			attrIds70 = new int[] {
				16843039,
				2130903265,
				2130903468,
			};

			attrIds71 = new int[] {
				16842930,
				16843126,
				16843131,
				16843362,
				2130903550,
			};

			// Same values as attrIds8, but a distinct array object, so edits to either one stay
			// local.
			attrIds72 = new int[] {
				16843036,
				16843156,
				16843157,
				16843158,
				16843532,
				16843533,
			};

			// Holds 16843161 alone; the same value also appears in attrIds9 and attrIds10.
			attrIds73 = new int[] {
				16843161,
			};

			attrIds74 = new int[] {
				16843044,
				16843045,
				16843074,
				2130903605,
				2130903619,
				2130903639,
				2130903640,
				2130903642,
				2130903698,
				2130903699,
				2130903700,
				2130903727,
				2130903728,
				2130903729,
			};

			attrIds75 = new int[] {
				16842754,
				16842994,
				16843087,
			};

			// Twenty-five values. Index i holds 2130903643 + i up to index 21, which is
			// 2130903664. 2130903665 is left out, so indexes 22 to 24 hold 2130903666 to
			// 2130903668, one above what the formula gives.
			attrIds76 = new int[] {
				2130903643,
				2130903644,
				2130903645,
				2130903646,
				2130903647,
				2130903648,
				2130903649,
				2130903650,
				2130903651,
				2130903652,
				2130903653,
				2130903654,
				2130903655,
				2130903656,
				2130903657,
				2130903658,
				2130903659,
				2130903660,
				2130903661,
				2130903662,
				2130903663,
				2130903664,
				2130903666,
				2130903667,
				2130903668,
			};

			// Eleven lower-band values, then 2130903302 and 2130903669 at indexes 11 and 12, the
			// same pair that closes attrIds17.
			attrIds77 = new int[] {
				16842901,
				16842902,
				16842903,
				16842904,
				16842906,
				16842907,
				16843105,
				16843106,
				16843107,
				16843108,
				16843692,
				2130903302,
				2130903669,
			};

			attrIds78 = new int[] {
				16842906,
				16843088,
				2130903114,
				2130903115,
				2130903116,
				2130903117,
				2130903118,
				2130903119,
				2130903120,
				2130903121,
				2130903122,
				2130903228,
				2130903229,
				2130903230,
				2130903231,
				2130903270,
				2130903272,
				2130903370,
				2130903371,
				2130903372,
				2130903377,
				2130903378,
				2130903379,
				2130903503,
				2130903504,
				2130903505,
				2130903506,
				2130903507,
			};

			attrIds79 = new int[] {
				16842804,
				2130903266,
				2130903267,
			};

			// Twenty-nine values, assigned like the others despite the deprecation mark. Two
			// lower-band values sit at indexes 0 and 1, followed by twenty-seven upper-band ones.
			attrIds80 = new int[] {
				16842927,
				16843072,
				2130903139,
				2130903191,
				2130903192,
				2130903213,
				2130903214,
				2130903215,
				2130903216,
				2130903217,
				2130903218,
				2130903462,
				2130903463,
				2130903469,
				2130903475,
				2130903476,
				2130903550,
				2130903634,
				2130903635,
				2130903636,
				2130903710,
				2130903712,
				2130903713,
				2130903714,
				2130903715,
				2130903716,
				2130903717,
				2130903718,
				2130903719,
			};

			attrIds81 = new int[] {
				16842752,
				16842970,
				2130903497,
				2130903498,
				2130903696,
			};

			// Its two upper-band values, 2130903098 and 2130903099, also open attrIds34 and appear
			// at indexes 4 and 5 of attrIds51.
			attrIds82 = new int[] {
				16842964,
				2130903098,
				2130903099,
			};

			attrIds83 = new int[] {
				16842960,
				16842994,
				16842995,
			};

			attrIds84 = new int[] {
				2130903073,
				2130903147,
				2130903151,
				2130903154,
				2130903282,
				2130903404,
				2130903600,
				2130903601,
			};

			attrIds85 = new int[] {
				2130903444,
			};

			attrIds86 = new int[] {
				16842927,
				16843028,
				16843029,
				2130903297,
				2130903298,
				2130903299,
				2130903300,
				2130903382,
				2130903737,
			};

			attrIds87 = new int[] {
				16843583,
				16843584,
				2130903233,
			};

			attrIds88 = new int[] {
				2130903480,
				2130903577,
			};

			attrIds89 = new int[] {
				2130903403,
				2130903446,
			};

			attrIds90 = new int[] {
				2130903190,
				2130903294,
				2130903376,
				2130903508,
				2130903509,
				2130903526,
				2130903564,
				2130903565,
				2130903571,
				2130903607,
				2130903611,
				2130903612,
				2130903701,
				2130903702,
				2130903703,
				2130903704,
			};

			attrIds91 = new int[] {
				2130903464,
				2130903566,
				2130903567,
				2130903568,
				2130903569,
			};

			attrIds92 = new int[] {
				2130903590,
				2130903591,
				2130903592,
				2130903593,
			};

			// Three lower-band values at indexes 0 to 2 and a single upper-band value at index 3.
			attrIds93 = new int[] {
				16843073,
				16843160,
				16843746,
				2130903447,
			};

			attrIds94 = new int[] {
				2130903407,
				2130903735,
			};

			// The last assignment in the block. Once it completes, all ninety-five blank finals
			// are set, and initialization continues with the two alias fields.
			attrIds95 = new int[] {
				2130903210,
				2130903479,
			};
		}

		// SearchView's styleable: android focusable, maxWidth, inputType and imeOptions, then the
		// app's attributes, with secondaryColor at 4, whiteColor at 8, mainColor at 9 and
		// searchWidth at 17 (res/values/public.xml pins their ids).
		public static final int[] searchViewAttrs = attrIds66;
		// SeekBarPreference's styleable; the preference reads its values raw from its own
		// namespace and only recycles what this array obtains.
		public static final int[] seekBarPreferenceAttrs = attrIds67;
	}
}
