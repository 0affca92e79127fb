/*
 * Defines the five charter packets and their stream codecs. Start, Report and Result go from
 * server to client; Validate and Confirm go from client to server. Each codec writes fields in the
 * order listed, so client and server must share these definitions exactly.
 */
package mc.mental.network;

import io.netty.buffer.ByteBuf;

import mc.mental.VillageMaster;
import mc.mental.blueprint.BlueprintFootprint;
import mc.mental.placement.PlacementReport;
import mc.mental.placement.TownHallPlacement;

import net.minecraft.class_1268;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7995;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public final class CharterPayloads {
	/**
	 * Encodes a hand as its enum ordinal and decodes by looking the ordinal up in
	 * class_1268.values(), with field_41664 selecting the handling for out-of-range ids.
	 */
	public static final class_9139<ByteBuf, class_1268> HAND_STREAM_CODEC = class_9135.method_56375(
			class_7995.method_47914(class_1268::ordinal, class_1268.values(), class_7995.class_7996.field_41664),
			class_1268::ordinal);

	private CharterPayloads() {
	}

	/**
	 * Sent to open the placement flow, carrying the hand holding the item, the territory radius
	 * and distance limit, and the blueprint's id, footprint and name key.
	 */
	public record Start(class_1268 hand, int territoryRadius, int maxDistance,
			class_2960 blueprint, BlueprintFootprint footprint,
			String nameKey)
			implements class_8710 {
		public static final class_8710.class_9154<Start> TYPE = new class_8710.class_9154<>(
				VillageMaster.id("charter_start"));
		/**
		 * The name key is read through a string codec capped at 128, so a longer key cannot be
		 * written to this packet.
		 */
		public static final class_9139<ByteBuf, Start> CODEC = class_9139.method_58025(
				HAND_STREAM_CODEC, Start::hand,
				class_9135.field_48550, Start::territoryRadius,
				class_9135.field_48550, Start::maxDistance,
				class_2960.field_48267, Start::blueprint,
				BlueprintFootprint.STREAM_CODEC, Start::footprint,
				class_9135.method_56364(128), Start::nameKey,
				Start::new);

		@Override
		public class_8710.class_9154<Start> method_56479() {
			return TYPE;
		}
	}

	/**
	 * requestId lets the client tell which of several in-flight validations a Report answers.
	 */
	public record Validate(int requestId, class_1268 hand, TownHallPlacement placement)
			implements class_8710 {
		public static final class_8710.class_9154<Validate> TYPE = new class_8710.class_9154<>(VillageMaster.id("charter_validate"));
		public static final class_9139<ByteBuf, Validate> CODEC = class_9139.method_56436(
				class_9135.field_48550, Validate::requestId,
				HAND_STREAM_CODEC, Validate::hand,
				TownHallPlacement.STREAM_CODEC, Validate::placement,
				Validate::new);

		@Override
		public class_8710.class_9154<Validate> method_56479() {
			return TYPE;
		}
	}

	/**
	 * Server reply to one Validate, carrying the same requestId and the full placement report.
	 */
	public record Report(int requestId, PlacementReport report) implements class_8710 {
		public static final class_8710.class_9154<Report> TYPE = new class_8710.class_9154<>(VillageMaster.id("charter_report"));
		public static final class_9139<ByteBuf, Report> CODEC = class_9139.method_56435(
				class_9135.field_48550, Report::requestId,
				PlacementReport.STREAM_CODEC, Report::report,
				Report::new);

		@Override
		public class_8710.class_9154<Report> method_56479() {
			return TYPE;
		}
	}

	/**
	 * Final client request; it carries no requestId because the server replies with a Result.
	 */
	public record Confirm(class_1268 hand, TownHallPlacement placement) implements class_8710 {
		public static final class_8710.class_9154<Confirm> TYPE = new class_8710.class_9154<>(VillageMaster.id("charter_confirm"));
		public static final class_9139<ByteBuf, Confirm> CODEC = class_9139.method_56435(
				HAND_STREAM_CODEC, Confirm::hand,
				TownHallPlacement.STREAM_CODEC, Confirm::placement,
				Confirm::new);

		@Override
		public class_8710.class_9154<Confirm> method_56479() {
			return TYPE;
		}
	}

	/**
	 * founded is true for a successful founding or building order and false for any rejection,
	 * with message holding the text to show.
	 */
	public record Result(boolean founded, class_2561 message) implements class_8710 {
		public static final class_8710.class_9154<Result> TYPE = new class_8710.class_9154<>(VillageMaster.id("charter_result"));
		/**
		 * Unlike the other payloads, this codec works over class_9129 rather than a plain ByteBuf,
		 * which the text codec field_49666 requires.
		 */
		public static final class_9139<class_9129, Result> CODEC = class_9139.method_56435(
				class_9135.field_48547, Result::founded,
				class_8824.field_49666, Result::message,
				Result::new);

		@Override
		public class_8710.class_9154<Result> method_56479() {
			return TYPE;
		}
	}
}
