package Data.Entities;

import Data.Interfaces.DataItem;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A group of complexes. "group" is an SQL keyword, so the table is named groups.
 */
@Entity
@Table(name = "groups")
public class Group implements DataItem {

        /**
         * The database assigns the id on insert, so it stays 0 on a new group.
         */
        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        @Column(name = "id")
        private int id;

        /**
         * This is a plain column, not a mapped relation; it is 0 until set.
         */
        @Column(name = "parent_id")
        private int parentId;

        @Column(name = "name")
        private String name;

        /**
         * Owned by Complex.group; no cascade, so saving or updating a group never touches its
         * complexes.
         */
        @OneToMany(mappedBy = "group")
        private List<Complex> complexes = new ArrayList<>();

        public Group() {
                // The name starts empty rather than null.
                this.name = "";
        }

        @Override
        public int getId() {
                return id;
        }

        @Override
        public void setId(int id) {
                this.id = id;
        }

        @Override
        public int getParentId() {
                return parentId;
        }

        @Override
        public void setParentId(int parentId) {
                this.parentId = parentId;
        }

        /**
         * Groups have no parent item; only its id is kept.
         */
        @Override
        public void setParent(DataItem item) {
                // A null item throws here.
                this.parentId = item.getId();
        }

        public String getName() {
                return name;
        }

        public void setName(String name) {
                this.name = name;
        }

        /**
         * This returns the live list. Adding to it does not set Complex.group, which is the side
         * that is stored.
         */
        public List<Complex> getComplexes() {
                return complexes;
        }
}
